/*
 * Drop target that wraps a given widget for a TreeGUI. It offers itself as the drag responder
 * unless the tree is read-only, and it supplies no drop handler.
 */
package arc.gui.jfx.widget.tree;

import arc.gui.jfx.dnd.DragResponder;
import arc.gui.jfx.dnd.DropHandler;
import arc.gui.jfx.dnd.DropTarget;

import javafx.scene.Node;
import javafx.scene.input.DragEvent;
import javafx.scene.layout.GridPane;

class TreeDropTarget implements DropTarget {

	private TreeGUI _tree;
	private GridPane _t;
	private Node _w;
	private TreeNodeGUI _ng;

	public TreeDropTarget(TreeGUI tree, GridPane t, Node w) {
		_tree = tree;
		_t = t;
		_w = w;
		_ng = null;
	}

	@Override
	public Node widget() {
		return _w;
	}

	@Override
	public DragResponder dragResponderAt(DragEvent de) {
		// A read-only tree gives no responder here.
		if (_tree.readOnly()) {
			return null;
		}
		Object ng = de.getAcceptingObject();
		System.out.println(ng);
		return this;
	}

	@Override
	public DropHandler dropHandler() {
		return null;
	}



}
