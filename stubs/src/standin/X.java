// Stand-in for the data-management server (the real server can't be had): a small XML tree.
package standin;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

/**
 * An XML element: name, attributes, children and text. Names are kept as written, so
 * "ns:type" document names need no namespace declarations.
 */
final class X {

    final String name;
    final Map<String, String> attrs = new LinkedHashMap<>();
    final List<X> children = new ArrayList<>();
    String text;

    X(String name) {
        this.name = name;
    }

    X(String name, Object text) {
        this.name = name;
        this.text = text == null ? null : String.valueOf(text);
    }

    static X parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(false);
        f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        f.setFeature("http://xml.org/sax/features/external-general-entities", false);
        f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return of(f.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement());
    }

    private static X of(org.w3c.dom.Element e) {
        X x = new X(e.getTagName());
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            Node a = e.getAttributes().item(i);
            x.attrs.put(a.getNodeName(), a.getNodeValue());
        }
        StringBuilder sb = new StringBuilder();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof org.w3c.dom.Element) {
                x.children.add(of((org.w3c.dom.Element) n));
            } else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                sb.append(n.getNodeValue());
            }
        }
        String t = sb.toString();
        x.text = x.children.isEmpty() ? (t.isEmpty() ? null : t) : (t.isBlank() ? null : t.trim());
        return x;
    }

    X attr(String n, Object v) {
        if (v != null) {
            attrs.put(n, String.valueOf(v));
        }
        return this;
    }

    X add(X c) {
        if (c != null) {
            children.add(c);
        }
        return this;
    }

    /** Adds a child with the text; nothing when the value is null. Returns the child. */
    X add(String n, Object v) {
        if (v == null) {
            return null;
        }
        X c = new X(n, v);
        children.add(c);
        return c;
    }

    X push(String n) {
        X c = new X(n);
        children.add(c);
        return c;
    }

    X copy() {
        X c = new X(name, text);
        c.attrs.putAll(attrs);
        for (X k : children) {
            c.children.add(k.copy());
        }
        return c;
    }

    X child(String n) {
        for (X c : children) {
            if (c.name.equals(n)) {
                return c;
            }
        }
        return null;
    }

    List<X> all(String n) {
        List<X> r = new ArrayList<>();
        for (X c : children) {
            if (c.name.equals(n)) {
                r.add(c);
            }
        }
        return r;
    }

    String value(String path) {
        List<String> vs = values(path);
        return vs.isEmpty() ? null : vs.get(0);
    }

    boolean bool(String path, boolean def) {
        String v = value(path);
        return v == null ? def : v.equals("true") || v.equals("1") || v.equals("yes");
    }

    /** Child of the path, or null. */
    X element(String path) {
        List<Object> r = select(path);
        for (Object o : r) {
            if (o instanceof X) {
                return (X) o;
            }
        }
        return null;
    }

    /**
     * Values of the path: steps separated by '/', each an element name, '*' or '@attr', with an
     * optional predicate [@a='v'] or [child='v']. "." is the element itself.
     */
    List<String> values(String path) {
        List<String> r = new ArrayList<>();
        for (Object o : select(path)) {
            if (o instanceof String) {
                r.add((String) o);
            } else if (((X) o).text != null) {
                r.add(((X) o).text);
            }
        }
        return r;
    }

    List<Object> select(String path) {
        List<Object> cur = new ArrayList<>();
        cur.add(this);
        if (path == null || path.isEmpty() || path.equals(".")) {
            return cur;
        }
        for (String step : steps(path)) {
            List<Object> next = new ArrayList<>();
            String pred = null;
            int b = step.indexOf('[');
            if (b > 0 && step.endsWith("]")) {
                pred = step.substring(b + 1, step.length() - 1);
                step = step.substring(0, b);
            }
            for (Object o : cur) {
                if (!(o instanceof X)) {
                    continue;
                }
                X x = (X) o;
                if (step.startsWith("@")) {
                    String v = x.attrs.get(step.substring(1));
                    if (v != null) {
                        next.add(v);
                    }
                    continue;
                }
                for (X c : x.children) {
                    boolean nameMatches = step.equals("*") || step.equals(":*") || c.name.equals(step)
                            || (step.endsWith(":*") && c.name.startsWith(step.substring(0, step.length() - 1)));
                    if (nameMatches && (pred == null || c.matches(pred))) {
                        next.add(c);
                    }
                }
            }
            cur = next;
        }
        return cur;
    }

    private boolean matches(String pred) {
        int eq = pred.indexOf('=');
        if (eq < 0) {
            return !select(pred.trim()).isEmpty();
        }
        String v = pred.substring(eq + 1).trim();
        if (v.length() >= 2 && (v.charAt(0) == '\'' || v.charAt(0) == '"')) {
            v = v.substring(1, v.length() - 1);
        }
        return values(pred.substring(0, eq).trim()).contains(v);
    }

    private static List<String> steps(String path) {
        List<String> r = new ArrayList<>();
        int depth = 0;
        StringBuilder sb = new StringBuilder();
        for (char c : path.toCharArray()) {
            if (c == '[') {
                depth++;
            } else if (c == ']') {
                depth--;
            }
            if (c == '/' && depth == 0) {
                r.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        r.add(sb.toString());
        r.removeIf(String::isEmpty);
        return r;
    }

    /** All text below this element, for text searches. */
    void text(StringBuilder sb) {
        if (text != null) {
            sb.append(text).append(' ');
        }
        for (String v : attrs.values()) {
            sb.append(v).append(' ');
        }
        for (X c : children) {
            c.text(sb);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        write(sb);
        return sb.toString();
    }

    void write(StringBuilder sb) {
        sb.append('<').append(name);
        for (Map.Entry<String, String> a : attrs.entrySet()) {
            sb.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue())).append('"');
        }
        if (text == null && children.isEmpty()) {
            sb.append("/>");
            return;
        }
        sb.append('>');
        if (text != null) {
            sb.append(esc(text));
        }
        for (X c : children) {
            c.write(sb);
        }
        sb.append("</").append(name).append('>');
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
