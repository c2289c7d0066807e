package arc.xml.xpath;

import arc.xml.XmlDoc;

/**
 * Interface that represents an xpath expression.
 *  These are either explicitly or implicitly applied to elements
 *  of the XML document being searched.
 * <p>
 * Not thread-safe.
 */
public interface XPathExpr {
    /**
     * This should return true if the given element matches
     *  the expression.
     *
     * @param xe  The element to check
     * @param idx The index associated with the element.
     * @return true if it matches
     */
    public boolean matches(XmlDoc.Element xe, int idx);
}
