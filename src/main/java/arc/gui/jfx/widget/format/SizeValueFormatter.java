/*
 * Formats byte counts as readable sizes in a Text node through DataSize.bytesToString, putting
 * each element of a collection on its own line. Every value or element is cast to Number.
 */
package arc.gui.jfx.widget.format;

import arc.utils.DataSize;

import java.util.Collection;

import javafx.scene.Node;
import javafx.scene.text.Text;

public class SizeValueFormatter implements WidgetFormatter<Object, Object> {
    public static final SizeValueFormatter INSTANCE = new SizeValueFormatter();

    private String value(Number v) {

        if (v == null) {
            // A null value, or a null collection element, is shown as zero bytes.
            return "0 bytes";
        }
        return DataSize.bytesToString(v.longValue());
    }

    @Override
    public Node format(Object context, Object data) {

        if (data instanceof Collection<?>) {
            String v = null;
            Collection<?> c = (Collection<?>) data;
            for (Object o : c) {
                if (v == null) {
                    v = value((Number) o);
                }
                else {
                    v = v + "\n" + value((Number) o);
                }
            }
            return new Text(v);
        }
        return new Text(value((Number) data));
    }
}
