package arc.gui.jfx.widget.icon;

import arc.gui.image.Image;
import arc.gui.jfx.widget.util.InsetUtil;

import javafx.scene.Node;
import javafx.scene.effect.Effect;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

public class FontAwesomeImage implements Image {

    static {
        // The font must be registered before any Text uses "FontAwesome". The 12 is only the load
        // size; each instance sets its own size from h. A missing resource makes getResource
        // return null and class initialisation fail.
        Font.loadFont(FontAwesomeImage.class.getResource("/resources/fonts/fontawesome-webfont.ttf").toExternalForm(), 12);
    }

    private String _name;
    private Paint _colour;
    private int _w;
    private int _h;
    private Node _n;
    private Effect _effect;

    /**
     * Create an instance from a unicode string.
     * 
     * @param name The unicode string that specifies the character we want to display.
     * @param w The width of the image.
     * @param h The height of the image, which specifies the font size.
     */
    public FontAwesomeImage(String name, int w, int h) {

        this(name, w, h, null, null);
    }

    public FontAwesomeImage(String name, int w, int h, Paint colour, Effect effect) {

        _name = name;
        _w = w;
        _h = h;
        _colour = colour;
        _effect = effect;
        HBox hb = new HBox();
        Text t = new Text(_name);
        // The height is the font size; the width is only reported by width().
        t.setFont(new Font("FontAwesome", _h));
        if (_colour != null) {
            t.setFill(_colour);
        }
        if (_effect != null) {
            t.setEffect(_effect);
        }
        hb.getChildren().add(t);
        InsetUtil.setPaddingLeft(hb, 2);
        _n = hb;
    }

    @Override
    public String type() { return null; }

    /**
     * Each call builds a new copy, so every caller gets its own node; a JavaFX node can have only
     * one parent.
     */
    @Override
    public Node nodeCopy() { return copy().node(); }

    private Node node() {

        return _n;
    }

    @Override
    public FontAwesomeImage copy() { return new FontAwesomeImage(_name, _w, _h, _colour, _effect); }

    @Override
    public int width() { return _w; }

    @Override
    public int height() { return _h; }

}
