/*
 * Drop target bound to one TreeNodeGUI and a fixed DropHandler. Its widget is the node's widget,
 * or null when there is no node. It never offers a drag responder and always returns the handler
 * it was built with.
 */
package arc.gui.jfx.widget.tree;

import arc.gui.jfx.dnd.DragResponder;
import arc.gui.jfx.dnd.DropHandler;
import arc.gui.jfx.dnd.DropTarget;

import javafx.scene.Node;
import javafx.scene.input.DragEvent;

/**
 * A drop target for a specific tree node.
 */
public class TreeNodeDropTarget implements DropTarget {

	public static final int AUTO_SCROLL_DELTA = 20;
	public static final int AUTO_SCROLL_CLICKS = 4;

	private TreeNodeGUI _ng;
	private DropHandler _dh;

	public TreeNodeDropTarget(TreeNodeGUI ng, DropHandler dh) {
		_ng = ng;
		_dh = dh;
	}

	@Override
	public DragResponder dragResponderAt(DragEvent de) {
		return null;
	}

	@Override
	public Node widget() {
		if (_ng == null) {
			return null;
		}
		return _ng.widget();
	}

	@Override
	public DropHandler dropHandler() {
		return _dh;
	}

}
