/*
 * Lets a widget be given a ToolTip along with two integer settings.
 */
package arc.gui.jfx.widget.tip;

public interface SupportsToolTip {
	
	void setToolTip(ToolTip tip,int initial,int dismiss);

}
