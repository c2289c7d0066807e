package arc.xml.xpath;

/**
 * One step of an XPath: an element or an attribute, by name.
 */
public abstract class XPathNode {

    private String _name;

    protected XPathNode(String name) {
        _name = name;
    }

    public String name() {
        return _name;
    }
}
