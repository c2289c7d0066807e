/*
 * Wizard reports its outcome here: finished after successful execution, cancelled otherwise.
 */
package arc.gui.jfx.widget.wizard;

public interface WizardListener {

	public void finished() throws Throwable;

	public void cancelled() throws Throwable;

}
