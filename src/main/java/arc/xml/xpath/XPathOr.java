package arc.xml.xpath;

import arc.xml.XmlDoc;

import java.util.List;
import java.util.Vector;

/**
 * The xpath XPathOr expression.
 *  True when any sub-expression is true.
 *  <p>
 *  These are not thread-safe.
 */
public class XPathOr implements XPathExpr {

    /**
     * The list is kept as given when passed to the constructor. Every entry must be an XPathExpr,
     * or the cast in matches fails.
     */
    private List _expressions;


    /**
     * Constructor that creates the initial list of 2 expressions
     *  to be ored together.
     *
     * @param a First expression
     * @param b Second expression
     */
    public XPathOr(XPathExpr a, XPathExpr b) {
        _expressions = new Vector(2);
        _expressions.add(a);
        _expressions.add(b);
    }

    /**
     * Create an expression from the given list.
     *
     * @param expressions The expressions
     */
    public XPathOr(List expressions) {
        _expressions = expressions;
    }

    /**
     * Returns true when any expression evaluates to true for
     *  this element.
     *
     * @param xe  The element to evaluate
     * @param idx The index associated with the element.
     * @return true if matches
     */
    @Override
    public boolean matches(XmlDoc.Element xe, int idx) {
        // Stops at the first true. An empty list matches no element.
        for (int i = 0; i < _expressions.size(); i++) {
            XPathExpr e = (XPathExpr) _expressions.get(i);
            if (e.matches(xe, idx)) {
                return true;
            }
        }
        return false;
    }

}
