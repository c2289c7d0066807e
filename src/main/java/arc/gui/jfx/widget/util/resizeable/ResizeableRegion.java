/*
 * Adapts a JavaFX Region to ResizableNode by forwarding each size setter unchanged to the region.
 * node() returns that region so it can be added to a scene graph.
 */
package arc.gui.jfx.widget.util.resizeable;

import javafx.scene.Node;
import javafx.scene.layout.Region;

public class ResizeableRegion implements ResizableNode
{
    /**
     * Not null-checked by the constructor, so a null region fails on the first forwarded call.
     */
    private Region _r;

    public ResizeableRegion(Region r)
    {
        _r = r;
    }

    @Override
    public void setPrefHeight(double x)
    {
        _r.setPrefHeight(x);
    }

    @Override
    public void setPrefWidth(double x)
    {
        _r.setPrefWidth(x);
    }

    @Override
    public void setMinHeight(double x)
    {
        _r.setMinHeight(x);
    }

    @Override
    public void setMinWidth(double x)
    {
        _r.setMinWidth(x);
    }

    @Override
    public void setMaxHeight(double x)
    {
        _r.setMaxHeight(x);
    }

    @Override
    public void setMaxWidth(double x)
    {
        _r.setMaxWidth(x);
    }

    @Override
    public void setPrefSize(double w, double h)
    {
        _r.setPrefSize(w, h);
    }

    @Override
    public Node node()
    {
        return _r;
    }
}
