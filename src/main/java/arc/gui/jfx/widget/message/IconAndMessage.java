/*
 * Lays out a fixed-size icon frame followed by a text message in a row. The styling setters all
 * change only the text. setMessageHTML swaps the icon and the text together. clear() restores the
 * blank image and removes the text, which is also how the row starts.
 */
package arc.gui.jfx.widget.message;

import arc.gui.image.Image;
import arc.gui.image.StandardImages;
import arc.gui.jfx.widget.image.PictureFrame;
import arc.gui.jfx.widget.util.DecorationUtil;
import arc.gui.jfx.widget.util.InsetUtil;
import arc.gui.jfx.widget.util.TextUtil;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Paint;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

public class IconAndMessage extends HBox {
    
    private PictureFrame _icon;
    private Text _msg;
    
    public IconAndMessage(int iconSize) {
        // Defaults to a margin of 5.
        this(iconSize, 5);
    }
    
    public IconAndMessage(int iconSize, int margin) {
        
        // Keeps 10 pixels between the icon and the message.
        setSpacing(10);
        
        // Starts with the blank standard image in an iconSize by iconSize frame.
        _icon = new PictureFrame(StandardImages.BLANK, iconSize,iconSize);
        _msg = new Text();
        

        ObservableList<Node> children = getChildren();
        children.add(_icon);
        children.add(_msg);
        
        InsetUtil.setMargin(this, margin);
    }
    
    public void setFontSize(int fontSize) {
        TextUtil.setSize(_msg,  fontSize);
    }
    
    public void setFontColour(Paint colour) {
        DecorationUtil.setForegroundColour(_msg,  colour);
    }
    
    public void setFontWeight(FontWeight w) {
        TextUtil.setWeight(_msg, w);
    }

    public void setFontPosture(FontPosture p) {
        TextUtil.setPosture(_msg, p);
    }
    
    /**
     * Text longer than w pixels wraps onto further lines; a value of 0 or less turns wrapping off.
     */
    public void setMessageWidth(int w) {
        _msg.setWrappingWidth(w);       
    }
    
    /**
     * msg goes into a plain Text node, so any markup in it is shown exactly as written.
     */
    public void setMessageHTML(Image icon, String msg) {
        
        _icon.setImage(icon);
        _msg.setText(msg);
    }
    
    public void clear() {
        _icon.setImage(StandardImages.BLANK);
        _msg.setText(null);
    }
}
