package arc.xml.xpath;

import arc.xml.XmlDoc;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * The xpath XPathAnd expression.
 *  All sub-expressions must be true to be true.
 *  <p>
 *  These are not thread-safe.
 */
public class XPathAnd implements XPathExpr {

    /**
     * The list is kept as given when passed to the constructor. Every entry must be an XPathExpr,
     * or the cast in matches fails.
     */
    private List _expressions;


    /**
     * Constructor that creates the initial list of 2 expressions
     *  to be anded together.
     *
     * @param a First expression
     * @param b Second expression
     */
    public XPathAnd(XPathExpr a, XPathExpr b) {
        _expressions = new Vector(2);
        _expressions.add(a);
        _expressions.add(b);
    }

    /**
     * Create an expression from the given list.
     *  The list can not be null.
     *
     * @param expressions The list of expressions to be anded together. All elements must be XPathExpr.
     */
    public XPathAnd(List expressions) {
        _expressions = expressions;
    }

    /**
     * Get the list as a readonly collection.
     *
     * @return The expressions as a readonly collection.
     */
    public Collection<XPathExpr> expressions() {
        // This is a read-only view, not a copy, so it reflects later changes to the backing list.
        return Collections.unmodifiableCollection(_expressions);
    }

    /**
     * Returns true when all expressions evaluate to true for
     *  this element.
     *
     * @param xe  The element to evaluate
     * @param idx The index associated with the element.
     * @return true if matches
     */
    @Override
    public boolean matches(XmlDoc.Element xe, int idx) {
        // Stops at the first false. An empty list matches every element.
        for (int i = 0; i < _expressions.size(); i++) {
            XPathExpr e = (XPathExpr) _expressions.get(i);
            if (!e.matches(xe, idx)) {
                return false;
            }
        }
        return true;
    }

}
