package arc.xml.xpath;

import arc.xml.XmlDoc;

/**
 * XPath element node that can contain expressions.
 */
public class XPathElement extends XPathNode {
    public static final String DOT_DOT = "..";

    private XPathExpr _exp;
    /**
     * Fixed at construction. A name containing ':' is compared with the element's qname, otherwise
     * with its plain name.
     */
    private boolean _qualified;

    /**
     * Constructor that takes the name of the node (element).
     * In this case there are no predicates.
     *
     * @param name The name
     */
    public XPathElement(String name) {
        super(name);
        _exp = null;
        setQualifiedStatus(name);
    }

    /**
     * Constructor that takes the name of the element and the predicate
     *  expression.
     *
     * @param name The name
     * @param se   The predicate
     */
    public XPathElement(String name, XPathExpr se) {
        super(name);
        _exp = se;
        setQualifiedStatus(name);
    }

    /**
     * Return true if this represents the XPath '..' string.
     *
     * @return true if it represents '..'
     */
    public boolean isDotDot() {
        return name().equals(DOT_DOT);
    }

    /**
     * Get the predicate expression, if any associated with this
     *  node.
     *
     * @return The expression or null if this has no predicate.
     */
    public XPathExpr expression() {
        return _exp;
    }

    private void setQualifiedStatus(String name) {
        // Check for a colon
        if (!(name.indexOf(':') == -1)) {
            _qualified = true;
        } else {
            _qualified = false;
        }
    }

    /**
     * Returns true is the element matches this node.
     *
     * @param xe  The element to evaluate
     * @param idx The index associated with the element,
     *               used by XPathIndex nodes.
     * @return true if matches
     */
    public boolean matches(XmlDoc.Element xe, int idx) {
        // A wildcard skips only the name check. The predicate below still has to hold.
        if (!name().equals(XPath.WILDCARD)) {
            // Need to check the name
            if (_qualified) {
                // We are using a qualified name
                if (!xe.qname().equals(name())) {
                    return false;
                }
            } else {
                if (!xe.name().equals(name())) {
                    return false;
                }
            }
        }
        // idx is passed through unchanged so that XPathIndex predicates can test the element's
        // position.
        if (_exp != null) {
            // Evaluate it
            if (!_exp.matches(xe, idx)) {
                return false;
            }
        }

        // If we get here then it matches
        return true;
    }
}
