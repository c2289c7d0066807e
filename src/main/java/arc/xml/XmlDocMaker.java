package arc.xml;

/**
 * Builds an element tree under a root element. An {@link XmlDocWriter} writes into it.
 */
public class XmlDocMaker {

    private XmlDoc.Element _root;
    private XmlDoc.Element _current;

    public XmlDocMaker(String root) {
        _root = new XmlDoc.Element(root);
        _current = _root;
    }

    public XmlDoc.Element root() {
        return _root;
    }

    /**
     * The element that new elements are added to.
     */
    XmlDoc.Element current() {
        return _current;
    }

    void push(XmlDoc.Element e) {
        _current.add(e);
        _current = e;
    }

    void pop() throws Throwable {
        if (_current == _root) {
            throw new Exception("XmlWriter.pop: there is no open element");
        }
        _current = _current.parent();
    }
}
