package arc.gui.jfx.dnd;

import javafx.scene.Node;
import javafx.scene.effect.InnerShadow;
import javafx.scene.paint.Color;

/**
 * Highlights a node with an inner shadow offset 4 pixels right and down, grey for a maybe-drop and
 * black otherwise.
 */
public class SimpleHighlighter implements Highlightable {

	private Node _n;

	public SimpleHighlighter(Node n) {
		_n = n;
	}

	@Override
	public void addHighligh(boolean mayBe) {
        Color c = mayBe ?  Color.GREY : Color.BLACK;
        InnerShadow innerShadow = new InnerShadow();
        innerShadow.setOffsetX(4.0);
        innerShadow.setOffsetY(4.0);
        innerShadow.setColor(c);
        // This replaces any effect already set on the node.
        _n.setEffect(innerShadow);
	}

	@Override
	public void removeHighlight() {
		// Clears the node's effect entirely, including any effect set elsewhere.
		_n.setEffect(null);
	}
}
