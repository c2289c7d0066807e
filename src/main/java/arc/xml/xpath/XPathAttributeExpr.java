package arc.xml.xpath;

import arc.xml.XmlDoc;

import java.util.List;

/**
 * The xpath attribute expression.
 */
public class XPathAttributeExpr implements XPathExpr {

    private String _name;
    /**
     * 1 means equality and 2 means inequality. Any other value never matches.
     */
    private int _comparator;
    private Object _value;

    /**
     * Constructor that creates and initialises an expression.
     *
     * @param name       The attribute name
     * @param comparator The comparator
     * @param value      The value
     */
    public XPathAttributeExpr(String name, int comparator, Object value) {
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
     * Returns true is the element matches this expression.
     *
     * @param xe  The element to evaluate
     * @param idx The index associated with the element.
     * @return true if matches
     */
    @Override
    public boolean matches(XmlDoc.Element xe, int idx) {
        // "*" matches when any attribute satisfies the comparison. With inequality, one differing
        // attribute is enough.
        if (name().equals(XPath.WILDCARD)) {
            // Get all of the attributes associated with this element and
            //  perform the comparason on all of them. If any of them succeed
            //  then it is a match.
            List<XmlDoc.Attribute> attrs = xe.attributes();
            if (attrs == null) {
                return false;
            }
            for (int i = 0; i < attrs.size(); i++) {
                XmlDoc.Attribute xa = attrs.get(i);
                if (matches(xa)) {
                    return true;
                }
            }
            return false;
        } else {
            XmlDoc.Attribute xa = xe.attribute(_name);
            // A missing attribute fails both equality and inequality. For example, [@a!=5] is
            // false when a is absent.
            if (xa == null) {
                return false;
            }
            return matches(xa);
        }
    }

    private boolean matches(XmlDoc.Attribute xa) {
        // Comparator 1 is equality, 2 is inequality
        switch (_comparator) {
            case 1:
                // Comparison is on strings, so a value of 5 matches "5" but not "05" or "5.0".
                return xa.value().equals(_value.toString());
            case 2:
                return !xa.value().equals(_value.toString());
        }
        return false;
    }
}
