/*
 * Turns one value into a JavaFX node for a fixed data type. Invalid values are handed to
 * InvalidValueFormatter; other values go through the type's formatForHTML and are shown as plain
 * text, with a collection joined one element per line. The valid and invalid callbacks on the
 * formatter ignore their calls, while the nested Validator records the reason it is given.
 */
package arc.gui.jfx.format;

import arc.gui.jfx.widget.format.WidgetFormatter;
import arc.mf.dtype.DataType;
import arc.mf.dtype.ValidationHandler;
import arc.mf.dtype.value.Invalid;

import java.util.Collection;

import javafx.scene.Node;
import javafx.scene.text.Text;

public class ValueFormatter implements WidgetFormatter {
    
    private DataType _type;
    
    /**
     * Holds the reason from the most recent invalid call; isValid stays true only while no reason
     * has been recorded, and a later valid call does not clear it.
     */
    private static class Validator implements ValidationHandler {
        private String _reasonForInvalid = null;
        public Validator() {}
        public boolean isValid() { if (_reasonForInvalid==null) { return true; } else { return false; } }
        public String reasonForInvalid() { return _reasonForInvalid; }
        public void valid(Object o) {}
        public void invalid(Object o, String reason) { _reasonForInvalid = reason; }
    }
    
    public ValueFormatter(DataType type) {
        _type = type;        
    }
    
    /**
     * The first argument is not read; the result depends only on o and the data type.
     */
    public Node format(Object c, Object o) {
        if (o instanceof Invalid) {
            return InvalidValueFormatter.INSTANCE.transform(_type, o);
        }

        Object fo = _type.formatForHTML(o);
        
        // A null formatted value yields no node at all rather than an empty Text.
        if (fo==null) {
            return null;
        }
        
        if (fo instanceof Collection) {
            String v = convertToString((Collection)fo);
            // An empty collection joins to null, so it also yields no node.
            if (v==null) {
                return null;
            }
            return new Text(v);
        } else {
            return new Text(fo.toString());
        }
    }

    public void valid(Object o) {
        // Do nothing
    }

    public void invalid(Object o, String reason) {
        // Do nothing
    }
    
    /**
     * Joins the elements' toString values with newlines, so [a, b] becomes "a\nb"; an empty
     * collection leaves v null.
     */
    private String convertToString(Collection c) {
        String v = null;
        for (Object co : c) {
            if (v==null) {
                v = co.toString();
            } else {
                v = v + "\n" + co.toString();
            }
        }
        return v;
    }        
}
