/*
 * A drag responder that also supplies the handler for drops on it.
 */
package arc.gui.jfx.dnd;

import javafx.scene.Node;

public interface DropTarget extends DragResponder {

	@Override
	Node widget();

	DropHandler dropHandler();

}
