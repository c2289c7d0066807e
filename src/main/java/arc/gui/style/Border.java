/*
 * Holds a border's settings: a width, a JavaFX stroke style and a colour. Only the colour can be
 * changed after construction.
 */
package arc.gui.style;

import arc.gui.jfx.colour.Colour;

import javafx.scene.layout.BorderStrokeStyle;

public class Border
{

    private double               _width;
    private BorderStrokeStyle    _style;
    private Colour	             _colour;
    
    public Border(double width, BorderStrokeStyle style, Colour colour)
    {
        _width = width;
        _style = style;
        _colour = colour;
    }
    
    /**
     * Shortcut for a solid border one unit wide in the given colour.
     */
    public Border(Colour colour)
    {
        this(1,BorderStrokeStyle.SOLID,colour);
    }
    
    public double width()
    {
        return _width;
    }

    public BorderStrokeStyle style()
    {
        return _style;
    }

    public Colour colour()
    {
        return _colour;
    }
    
    public void setColor(Colour c)
    {
        _colour = c;
    }
    
}
