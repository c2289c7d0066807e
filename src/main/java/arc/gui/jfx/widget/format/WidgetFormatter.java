/*
 * Builds a display node for data, optionally using a context object.
 */
package arc.gui.jfx.widget.format;

import javafx.scene.Node;

public interface WidgetFormatter<C, T> {

    public Node format(C context, T data);

}
