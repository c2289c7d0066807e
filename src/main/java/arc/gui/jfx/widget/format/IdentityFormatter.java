/*
 * Renders any value as a JavaFX Text node, using its toString form. A collection is joined into
 * one string, separated by ", " in TEXT mode or "<br/>" in HTML mode. As.set then writes the
 * string, turning each "<br/>" into a newline for HTML, so HTML collections show one element per
 * line. A null value gives a Text node with no text set.
 */
package arc.gui.jfx.widget.format;

import java.util.Collection;

import javafx.scene.Node;
import javafx.scene.text.Text;

public class IdentityFormatter implements WidgetFormatter<Object, Object> {

    public enum As {
        TEXT, HTML;

        public void set(Text fv, String value) {

            switch (this) {
            case TEXT:
                fv.setText(value);
                break;
            case HTML:
                // Only the literal "<br/>" is converted; any other markup stays as plain
                // characters.
                fv.setText(value == null ? null : value.replace("<br/>", "\n"));
                break;
            default:
                fv.setText(value);
            }
        }
    }

    public static final IdentityFormatter TEXT_INSTANCE = new IdentityFormatter(As.TEXT);
    public static final IdentityFormatter HTML_INSTANCE = new IdentityFormatter(As.HTML);

    private As _as;

    /**
     * Construct an identity formatter.
     * 
     * @param as Specifies whether to interpret the value as text or HTML markup.
     */
    public IdentityFormatter(As as) {

        _as = as;
    }

    @Override
    public Node format(Object context, Object data) {

        Text fv = new Text();
        if (data != null) {
            if (data instanceof Collection<?>) {
                String v = null;
                Collection<?> c = (Collection<?>) data;
                // The first element starts the string and later ones are appended after the mode's
                // separator; an empty collection leaves v null.
                for (Object o : c) {
                    if (v == null) {
                        v = o.toString();
                    }
                    else {
                        if (_as.equals(As.TEXT)) {
                            v = v + ", " + o.toString();
                        }
                        else {
                            v = v + "<br/>" + o.toString();
                        }
                    }
                }
                _as.set(fv, v);
            }
            else {
                _as.set(fv, data.toString());
            }
        }
        return fv;
    }

}
