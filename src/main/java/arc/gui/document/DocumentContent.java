/*
 * Contract for anything a document can lay out: it supplies one JavaFX node.
 */
package arc.gui.document;

import javafx.scene.Node;

public interface DocumentContent {
	public Node widget();
	
}
