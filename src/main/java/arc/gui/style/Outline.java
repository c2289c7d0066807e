/*
 * Fixed outline settings: an integer width, a JavaFX stroke style and a colour, set once in the
 * constructor and only readable afterwards.
 */
package arc.gui.style;

import arc.gui.jfx.colour.Colour;

import javafx.scene.layout.BorderStrokeStyle;

public class Outline
{
    private Colour _c;
    private BorderStrokeStyle _s;
    private int _w;
    
    public Outline(int width,BorderStrokeStyle s,Colour c)
    {
        _c = c;
        _s = s;
        _w = width;
    }
    
    public int width()
    {
        return _w;
    }
    
    public BorderStrokeStyle style()
    {
        return _s;
    }
    
    public Colour colour()
    {
        return _c;
    }
}
