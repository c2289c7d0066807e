/*
 * Decides whether an item may be dropped, then performs the drop and reports the outcome to a
 * listener.
 */
package arc.gui.jfx.dnd;

import java.util.Collection;

import javafx.scene.Node;

public interface DropHandler {

	DropCheck checkCanDrop(Object item) throws Throwable;

	void drop(Node w, Collection<Object> items, DropListener action) throws Throwable;

}
