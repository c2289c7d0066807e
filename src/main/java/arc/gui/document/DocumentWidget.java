/*
 * Wraps a ready-made JavaFX node as content, keeping whatever node the optional style's applyTo
 * returns.
 */
package arc.gui.document;

import javafx.scene.Node;

public class DocumentWidget implements DocumentContent {
	private Node _w;
	
	public DocumentWidget(Node w) {
		_w = w;
	}

	public DocumentWidget(TextStyle s, Node w) {
		if(s != null)
			_w = s.applyTo(w);
		else
			_w = w;
	}

	@Override
	public Node widget() {
		return _w;
	}
}
