/*
 * Pairs a node with a lookup of the responder for a given drag event.
 */
package arc.gui.jfx.dnd;

import javafx.scene.Node;
import javafx.scene.input.DragEvent;

public interface DragResponder {

	Node widget();

	DragResponder dragResponderAt(DragEvent de);

}
