package arc.xml;

/**
 * Writes XML into an element tree, see {@link #root()}.
 */
public class XmlDocWriter extends XmlWriter {

    private XmlDocMaker _dm;

    /**
     * Writes under a root element of its own.
     */
    public XmlDocWriter() {
        this("document");
    }

    /**
     * Writes under a root element of the given name.
     */
    public XmlDocWriter(String root) {
        this(new XmlDocMaker(root));
    }

    public XmlDocWriter(XmlDocMaker dm) {
        _dm = dm;
    }

    /**
     * The root element, holding what has been written.
     */
    public XmlDoc.Element root() {
        return _dm.root();
    }

    @Override
    public void push(String element, String[] attributes, String value) throws Throwable {
        _dm.push(element(element, attributes, value));
    }

    @Override
    public void pop() throws Throwable {
        _dm.pop();
    }

    @Override
    public void add(String element, String[] attributes, String value) throws Throwable {
        _dm.current().add(element(element, attributes, value));
    }

    @Override
    protected void appText(String text) throws Throwable {
        XmlDoc.Element e = _dm.current();
        e.setValue(e.value() == null ? text : e.value() + text);
    }

    /**
     * The written elements as XML text (the root element itself is not included).
     */
    @Override
    public String document() {
        StringBuilder sb = new StringBuilder();
        if (root().hasSubElements()) {
            for (XmlDoc.Element e : root().elements()) {
                e.write(sb);
            }
        }
        return sb.toString();
    }

    private static XmlDoc.Element element(String name, String[] attributes, String value) {
        XmlDoc.Element e = new XmlDoc.Element(name, value);
        if (attributes != null) {
            for (int i = 0; i + 1 < attributes.length; i += 2) {
                if (attributes[i + 1] != null) {
                    e.add(new XmlDoc.Attribute(attributes[i], attributes[i + 1]));
                }
            }
        }
        return e;
    }
}
