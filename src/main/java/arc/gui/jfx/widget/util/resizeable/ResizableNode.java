/*
 * Common contract for setting a node's preferred, minimum and maximum size, with node() returning
 * the node the setters act on.
 */
package arc.gui.jfx.widget.util.resizeable;

import javafx.scene.Node;

public interface ResizableNode
{
    void setPrefHeight(double x);
    void setPrefWidth(double x);

    void setMinHeight(double x);
    void setMinWidth(double x);

    void setMaxHeight(double x);
    void setMaxWidth(double x);

    void setPrefSize(double w, double h);

    Node node();
}
