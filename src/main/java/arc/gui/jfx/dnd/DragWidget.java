package arc.gui.jfx.dnd;

import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * Holds an optional type tag and the node whose image is shown while dragging.
 */
public class DragWidget {

	private String _type;
	private Node _w;

	public DragWidget(Node w) {
		this(null, w);
	}

	public DragWidget(String type, Node w) {
		_type = type;
		_w = w;
	}

	public String type() {
		return _type;
	}

	/**
	 * An ImageView gives its current image directly; any other node is rendered with snapshot
	 * using default parameters. A null node gives null.
	 */
	public Image widget() {
		if (_w == null) {
			return null;
		}
		if (_w instanceof ImageView) {
			Image i = ((ImageView) _w).imageProperty().get();
			return i;
		}
		return _w.snapshot(null, null);
	}

}
