/*
 * Callback that is told the outcome of a drop as a DropCheck.
 */
package arc.gui.jfx.dnd;

public interface DropListener {
	
	void dropped(DropCheck dc);
}
