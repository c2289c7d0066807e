package arc.xml.xpath;

/**
 * XPath attribute node ("@name"). It can only be the last step of a path.
 */
public class XPathAttribute extends XPathNode {

    public XPathAttribute(String name) {
        super(name);
    }
}
