package arc.gui.document;

import java.util.HashMap;
import java.util.Map;

/**
 * Named text styles. One sheet is the default, used by documents that are not given a style.
 */
public class TextStyleSheet {

    private static TextStyleSheet _default;

    private Map<String, TextStyle> _styles = new HashMap<String, TextStyle>();

    public TextStyleSheet() {
    }

    public static TextStyleSheet defaultStyleSheet() {
        return _default;
    }

    public static void setDefaultStyleSheet(TextStyleSheet ss) {
        _default = ss;
    }

    public void add(String name, TextStyle style) {
        _styles.put(name, style);
    }

    /**
     * Null when there is no style of that name.
     */
    public TextStyle style(String name) {
        return _styles.get(name);
    }

    /**
     * The first of the names that has a style.
     */
    public TextStyle style(String[] names) {
        for (String n : names) {
            TextStyle s = style(n);
            if (s != null) {
                return s;
            }
        }
        return null;
    }
}
