package arc.xml.xpath;

import arc.xml.XmlDoc;

/**
 * The xpath index expression.
 */
public class XPathIndex implements XPathExpr {

    private int _idx;

    /**
     * Create an expression for the given index.
     *
     * @param idx The index to compare against
     */
    public XPathIndex(int idx) {
        _idx = idx;
    }

    /**
     * Returns true when the given idx argument matches.
     *
     * @param xe  The element to evaluate
     * @param idx The index associated with the element.
     * @return true if it matches
     */
    @Override
    public boolean matches(XmlDoc.Element xe, int idx) {
        // The element itself is ignored. Only the position supplied by the caller is compared.
        if (idx == _idx) {
            return true;
        }
        return false;
    }

}
