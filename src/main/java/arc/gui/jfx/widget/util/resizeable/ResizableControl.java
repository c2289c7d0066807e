/*
 * Adapts a JavaFX Control to ResizableNode by forwarding each size setter unchanged to the wrapped
 * control. node() returns that same control so callers can place it in a scene after sizing it.
 */
package arc.gui.jfx.widget.util.resizeable;

import javafx.scene.Node;
import javafx.scene.control.Control;

public class ResizableControl implements ResizableNode
{
    /**
     * Not null-checked by the constructor, so a null control fails with NullPointerException on
     * the first call.
     */
    private Control _c;

    public ResizableControl(Control c)
    {
        _c = c;
    }

    @Override
    public void setPrefHeight(double x)
    {
        _c.setPrefHeight(x);
    }

    @Override
    public void setPrefWidth(double x)
    {
        _c.setPrefWidth(x);
    }

    @Override
    public void setMinHeight(double x)
    {
        _c.setMinHeight(x);
    }

    @Override
    public void setMinWidth(double x)
    {
        _c.setMinWidth(x);
    }

    @Override
    public void setMaxHeight(double x)
    {
        _c.setMaxHeight(x);
    }

    @Override
    public void setMaxWidth(double x)
    {
        _c.setMaxWidth(x);
    }

    @Override
    public void setPrefSize(double w, double h)
    {
        _c.setPrefSize(w, h);
    }

    @Override
    public Node node()
    {
        return _c;
    }
}
