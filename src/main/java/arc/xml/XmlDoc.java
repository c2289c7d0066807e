package arc.xml;

import arc.mf.client.util.DateTime;
import arc.utils.Transformer;
import arc.xml.xpath.XPath;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParserFactory;

/**
 * An XML document: a tree of elements, each with attributes, sub-elements and an optional text
 * value. Names keep their prefix ("ns:name" is the qualified name, "name" the plain name) and
 * prefixes need no namespace declaration.
 * <p>
 * Element queries take the simplified paths of {@link XPath}, e.g. "a/b", "@id", "a/@b",
 * "a[@type='x']/b".
 */
public class XmlDoc {

    /**
     * The text could not be parsed as XML.
     */
    public static class ExParseError extends Exception {
        public ExParseError(String msg, Throwable cause) {
            super(msg, cause);
        }
    }

    /**
     * Visits nodes of a tree. Returning false stops the walk.
     */
    public interface NodeVisitor {
        boolean visit(Node n) throws Throwable;
    }

    /**
     * Base of elements and attributes: a qualified name and a text value.
     */
    public abstract static class Node {

        private String _qname;
        private String _value;

        protected Node(String qname, String value) {
            _qname = qname;
            _value = value;
        }

        /**
         * The name without any prefix.
         */
        public String name() {
            int idx = _qname.lastIndexOf(':');
            return idx == -1 ? _qname : _qname.substring(idx + 1);
        }

        /**
         * The name as written, including any prefix.
         */
        public String qname() {
            return _qname;
        }

        /**
         * A name with a prefix is compared with the qualified name, otherwise with the plain name.
         */
        public boolean nameEquals(String name) {
            return name.indexOf(':') == -1 ? name.equals(name()) : name.equals(_qname);
        }

        public String value() {
            return _value;
        }

        public void setValue(String value) {
            _value = value;
        }
    }

    public static class Attribute extends Node {
        public Attribute(String name, String value) {
            super(name, value);
        }
    }

    public static class Element extends Node {

        private Element _parent;
        private List<Attribute> _attrs;
        private List<Element> _elements;

        public Element(String name) {
            super(name, null);
        }

        public Element(String name, String value) {
            super(name, value);
        }

        public Element(String name, boolean value) {
            super(name, String.valueOf(value));
        }

        public Element(String name, int value) {
            super(name, String.valueOf(value));
        }

        public Element parent() {
            return _parent;
        }

        public void add(Attribute a) {
            if (_attrs == null) {
                _attrs = new ArrayList<Attribute>(2);
            }
            _attrs.add(a);
        }

        public void add(Element e) {
            if (_elements == null) {
                _elements = new ArrayList<Element>();
            }
            e._parent = this;
            _elements.add(e);
        }

        /**
         * Removes the value, attributes and sub-elements. The name is kept.
         */
        public void clear() {
            setValue(null);
            _attrs = null;
            _elements = null;
        }

        /**
         * @return the attributes, or null if there are none.
         */
        public List<Attribute> attributes() {
            return _attrs;
        }

        public boolean hasAttributes() {
            return _attrs != null && !_attrs.isEmpty();
        }

        /**
         * The first attribute with the given name (see {@link Node#nameEquals}), or null.
         */
        public Attribute attribute(String name) {
            if (_attrs != null) {
                for (Attribute a : _attrs) {
                    if (a.nameEquals(name)) {
                        return a;
                    }
                }
            }
            return null;
        }

        /**
         * @return the sub-elements, or null if there are none.
         */
        public List<Element> elements() {
            return hasSubElements() ? _elements : null;
        }

        public boolean hasSubElements() {
            return _elements != null && !_elements.isEmpty();
        }

        public Element elementAt(int idx) {
            return _elements.get(idx);
        }

        /**
         * The direct sub-elements with the given name, or null if there are none.
         */
        public Collection<Element> elementsByName(String name) {
            List<Element> r = null;
            if (_elements != null) {
                for (Element e : _elements) {
                    if (e.nameEquals(name)) {
                        if (r == null) {
                            r = new ArrayList<Element>();
                        }
                        r.add(e);
                    }
                }
            }
            return r;
        }

        /**
         * The first element that the path matches, or null.
         */
        public Element element(String path) throws Throwable {
            Node n = XPath.compile(path).node(this);
            return n instanceof Element ? (Element) n : null;
        }

        public boolean elementExists(String path) throws Throwable {
            return element(path) != null;
        }

        /**
         * All elements that the path matches, in document order, or null if none match.
         */
        public List<Element> elements(String path) throws Throwable {
            List ns = XPath.compile(path).nodes(this);
            if (ns == null) {
                return null;
            }
            List<Element> r = new ArrayList<Element>(ns.size());
            for (Object n : ns) {
                if (n instanceof Element) {
                    r.add((Element) n);
                }
            }
            return r.isEmpty() ? null : r;
        }

        /**
         * The matching elements, each transformed. Null if none match.
         */
        public <R> List<R> elements(String path, Transformer<Element, R> t) throws Throwable {
            List<Element> es = elements(path);
            if (es == null) {
                return null;
            }
            List<R> r = new ArrayList<R>(es.size());
            for (Element e : es) {
                r.add(t.transform(e));
            }
            return r;
        }

        /**
         * The value of the first node (element or attribute) that the path matches, or null.
         */
        public String value(String path) throws Throwable {
            return XPath.compile(path).value(this);
        }

        /**
         * The values of all matching nodes in document order, or null if none match.
         */
        public Collection<String> values(String path) throws Throwable {
            return XPath.compile(path).values(this, false);
        }

        /**
         * The values of all elements below this one, in document order, or null if there are none.
         */
        public Collection<String> containedValues() {
            List<String> vs = new ArrayList<String>();
            addContainedValues(vs);
            return vs.isEmpty() ? null : vs;
        }

        private void addContainedValues(List<String> vs) {
            if (_elements != null) {
                for (Element e : _elements) {
                    if (e.value() != null) {
                        vs.add(e.value());
                    }
                    e.addContainedValues(vs);
                }
            }
        }

        public String stringValue(String path) throws Throwable {
            return value(path);
        }

        public String stringValue(String path, String dv) throws Throwable {
            String v = value(path);
            return v == null ? dv : v;
        }

        public boolean booleanValue() {
            return Boolean.parseBoolean(value());
        }

        /**
         * False when there is no value.
         */
        public boolean booleanValue(String path) throws Throwable {
            return Boolean.parseBoolean(value(path));
        }

        public boolean booleanValue(String path, boolean dv) throws Throwable {
            String v = value(path);
            return v == null ? dv : Boolean.parseBoolean(v);
        }

        /**
         * Fails when there is no value.
         */
        public int intValue(String path) throws Throwable {
            return Integer.parseInt(value(path));
        }

        public int intValue(String path, int dv) throws Throwable {
            return intValue(path, dv, 10);
        }

        public int intValue(String path, int dv, int radix) throws Throwable {
            String v = value(path);
            return v == null ? dv : Integer.parseInt(v, radix);
        }

        public long longValue() {
            return Long.parseLong(value());
        }

        /**
         * Fails when there is no value.
         */
        public long longValue(String path) throws Throwable {
            return Long.parseLong(value(path));
        }

        public long longValue(String path, long dv) throws Throwable {
            return longValue(path, dv, 10);
        }

        public long longValue(String path, long dv, int radix) throws Throwable {
            String v = value(path);
            return v == null ? dv : Long.parseLong(v, radix);
        }

        public Long longValue(String path, Long dv) throws Throwable {
            String v = value(path);
            return v == null ? dv : Long.valueOf(v);
        }

        public float floatValue(String path, float dv) throws Throwable {
            String v = value(path);
            return v == null ? dv : Float.parseFloat(v);
        }

        public double doubleValue() {
            return Double.parseDouble(value());
        }

        /**
         * Fails when there is no value.
         */
        public double doubleValue(String path) throws Throwable {
            return Double.parseDouble(value(path));
        }

        public double doubleValue(String path, double dv) throws Throwable {
            String v = value(path);
            return v == null ? dv : Double.parseDouble(v);
        }

        /**
         * A server formatted date (e.g. "12-Nov-2010 09:59:00"), or null if there is no value.
         */
        public Date dateValue(String path) throws Throwable {
            String v = value(path);
            return v == null ? null : DateTime.parseServerDate(v);
        }

        /**
         * Visits this element and then every element below it, in document order, until the
         * visitor returns false.
         */
        public void visit(NodeVisitor v) throws Throwable {
            walk(v);
        }

        private boolean walk(NodeVisitor v) throws Throwable {
            if (!v.visit(this)) {
                return false;
            }
            if (_elements != null) {
                for (Element e : _elements) {
                    if (!e.walk(v)) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * The element as XML text.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            write(sb);
            return sb.toString();
        }

        void write(StringBuilder sb) {
            sb.append('<').append(qname());
            if (_attrs != null) {
                for (Attribute a : _attrs) {
                    if (a.value() != null) {
                        sb.append(' ').append(a.qname()).append("=\"");
                        XmlWriter.escape(sb, a.value(), true);
                        sb.append('"');
                    }
                }
            }
            if (value() == null && !hasSubElements()) {
                sb.append("/>");
                return;
            }
            sb.append('>');
            if (value() != null) {
                XmlWriter.escape(sb, value(), false);
            }
            if (_elements != null) {
                for (Element e : _elements) {
                    e.write(sb);
                }
            }
            sb.append("</").append(qname()).append('>');
        }
    }

    /**
     * Parses XML text into its root element.
     */
    public Element parse(String xml) throws ExParseError, IOException {
        return parse(new InputSource(new StringReader(xml)));
    }

    public Element parse(InputStream in) throws ExParseError, IOException {
        return parse(new InputSource(in));
    }

    private static Element parse(InputSource src) throws ExParseError, IOException {
        Builder b = new Builder();
        try {
            // Not namespace aware, so a prefix is simply part of the name.
            SAXParserFactory f = SAXParserFactory.newInstance();
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            f.setFeature("http://xml.org/sax/features/external-general-entities", false);
            f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            f.newSAXParser().parse(src, b);
        } catch (SAXParseException e) {
            throw new ExParseError("XML parse error at line " + e.getLineNumber() + ", column " + e.getColumnNumber()
                    + ": " + e.getMessage(), e);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new ExParseError("XML parse error: " + e.getMessage(), e);
        }
        return b._root;
    }

    private static class Builder extends DefaultHandler {
        private Element _root;
        private Element _current;
        private List<StringBuilder> _text = new ArrayList<StringBuilder>();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attrs) {
            Element e = new Element(qName);
            for (int i = 0; i < attrs.getLength(); i++) {
                e.add(new Attribute(attrs.getQName(i), attrs.getValue(i)));
            }
            if (_current == null) {
                _root = e;
            } else {
                _current.add(e);
            }
            _current = e;
            _text.add(new StringBuilder());
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (!_text.isEmpty()) {
                _text.get(_text.size() - 1).append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            String t = _text.remove(_text.size() - 1).toString();
            // Text that is only layout whitespace is not a value.
            if (!t.isBlank()) {
                _current.setValue(t);
            }
            _current = _current.parent();
        }
    }
}
