/*
 * Reads a style definition element into its name and class attributes and a Style built from the
 * same element, and returns all three through getters.
 */
package arc.gui.form.template;

import arc.gui.style.Style;
import arc.xml.XmlDoc;

public class NamedStyle {
    private String _name;
    private String _class;
    private Style _s;

    public NamedStyle(XmlDoc.Element se) throws Throwable {
        _name = se.value("@name");
        _class = se.value("@class");
        _s = Style.create(null, se);
    }

    public String name() {
        return _name;
    }

    public String className() {
        return _class;
    }

    public Style style() {
        return _s;
    }

}
