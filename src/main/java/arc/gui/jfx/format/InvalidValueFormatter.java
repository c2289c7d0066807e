/*
 * Renders a value that failed conversion as a reddish text node with a tooltip that explains why.
 * The two-argument transform builds that explanation with invalidReason and hands it to the
 * three-argument transform, which does the drawing; INSTANCE is the shared instance used by
 * callers such as ValueFormatter.
 */
package arc.gui.jfx.format;

import arc.gui.jfx.widget.TooltipUtil;
import arc.mf.dtype.DataType;
import arc.mf.dtype.value.Invalid;

import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

public class InvalidValueFormatter {
    
    public static final InvalidValueFormatter INSTANCE = new InvalidValueFormatter();
    
    public Node transform(DataType dt, Object o) {
        
        return transform(dt, o, invalidReason(dt, o));
    }

    public Node transform(DataType dt, Object o, String reason) {
        
        Text text = new Text();
        text.setFill(Color.rgb(255, 102, 102));
        // A null value gives an empty text node that still carries the tooltip.
        if (o != null) {
            text.setText(o.toString());
        }
        TooltipUtil.install(text, "This value is invalid.\n" + reason);
        
        return text;
    }
    
    private static String invalidReason(DataType dt, Object o) {
        
        // The reason always starts with the type name, then adds the type's summary help and, for
        // an Invalid value with its own reason, that reason, each on a new line.
        String r = "Cannot convert to type " + dt.name();
        
        String desc = dt.summaryHelpText();
        if (desc!=null) {
            r = r + "\n"+desc;
        }
                
        if (o instanceof Invalid) {
            Invalid i = (Invalid)o;
            if (i.reason()!=null) { r = r + "\n"+i.reason(); }
        }
        
        return r;
    }
}
