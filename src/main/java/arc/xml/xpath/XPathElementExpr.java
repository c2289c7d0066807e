package arc.xml.xpath;

import arc.xml.XmlDoc;

import java.util.Collection;

/**
 * The xpath element expression.
 */
public class XPathElementExpr implements XPathExpr {

    private String _name;
    private int _comparator;
    private Object _value;

    /**
     * Constructor that creates and initialises an expression.
     *
     * @param name       The element name
     * @param comparator The comparator
     * @param value      The value
     */
    public XPathElementExpr(String name, int comparator, Object value) {
        _name = name;
        _comparator = comparator;
        _value = value;
    }

    /**
     * Get the name.
     *
     * @return The name
     */
    public String name() {
        return _name;
    }

    /**
     * Get the comparator.
     *
     * @return The comparator
     */
    public int comparator() {
        return _comparator;
    }

    /**
     * Get the value.
     *
     * @return The value
     */
    public Object value() {
        return _value;
    }

    /**
     * Get the value as a string.
     * Will return null if the value is null.
     *
     * @return The value as a string
     */
    public String valueAsString() {
        if (_value == null) {
            return null;
        }
        return _value.toString();
    }

    /**
     * Returns true is the element matches this expression.
     *
     * @param xe  The element to evaluate
     * @param idx The index associated with the element.
     * @return true if matches
     */
    @Override
    public boolean matches(XmlDoc.Element xe, int idx) {

        // Do a search get all matching elements and check if
        //  any of them match the expression
        Collection<XmlDoc.Element> ses = xe.elementsByName(_name);
        if (ses == null) {
            return false;
        }
        for (XmlDoc.Element se : ses) {
            if (matchesElement(se)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesElement(XmlDoc.Element se) {
        // This applies to inequality too. For example, [fff!=5] is false for a <fff/> with no
        // value.
        if (se.value() == null) {
            // Elements without a value never match
            return false;
        }
        // Comparator 1 is equality, 2 is inequality
        switch (_comparator) {
            case 1:
                // Comparison is on strings, so a value of 5 matches text "5" but not " 5" or
                // "5.0".
                return se.value().equals(_value.toString());
            case 2:
                return !se.value().equals(_value.toString());
        }
        return false;
    }
}
