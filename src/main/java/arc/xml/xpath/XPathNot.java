package arc.xml.xpath;

import arc.xml.XmlDoc;

/**
 * The xpath XPathNot expression.
 *  True when its sub-expression is false.
 *  <p>
 *  These are not thread-safe.
 */
public class XPathNot implements XPathExpr {

    private XPathExpr _e;

    /**
     * Constructor that creates the negation expression.
     *
     * @param e The expression to negate.
     */
    public XPathNot(XPathExpr e) {
        _e = e;
    }

    /**
     * Get the expression which will be negated
     *
     * @return The expression
     */
    public XPathExpr expression() {
        return _e;
    }

    /**
     * Returns true when the negated expression does not match
     *  this element.
     *
     * @param xe  The element to evaluate
     * @param idx The index associated with the element.
     * @return true if matches
     */
    @Override
    public boolean matches(XmlDoc.Element xe, int idx) {
        // This is not the same as comparator 2. [not(@a=5)] holds when a is absent, but [@a!=5]
        // does not.
        if (_e.matches(xe, idx)) {
            return false;
        }
        return true;
    }

}
