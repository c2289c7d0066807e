/*
 * Pages call these when their validity changes or their widget is replaced.
 */
package arc.gui.jfx.widget.wizard;

public interface WizardPageListener {

	public void changeOfState(WizardPage p);
	
	public void changeOfWidget(WizardPage p);
}
