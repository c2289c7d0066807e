/*
 * Defines a URL data type that accepts values by protocol prefix and renders them as HTML links,
 * either as an escaped anchor or through a formatter installed for all instances. It has no
 * restrictions: the XML constructor ignores its element and save writes nothing.
 */
package arc.mf.dtype;

import arc.mf.expr.Operator;
import arc.mf.expr.StandardOperators;
import arc.utils.ListUtil;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

public class UrlType extends DataType {

    public static final String TYPE_NAME = "url";

    public static final UrlType DEFAULT = new UrlType();

    private static URLFormatter _formatter = null;

    public final static List<Operator> OPERATORS = ListUtil.list(
            StandardOperators.EQUALS, StandardOperators.NOT_EQUALS);

    public UrlType() {
        super(TYPE_NAME);
    }

    public UrlType(XmlDoc.Element xe) {
        super(TYPE_NAME);
    }

    public void validate(Object value, ValidationHandler vh) throws Throwable {

        String v = value.toString();

        if (v.startsWith("http:")) {
            vh.valid(value);
            return;
        }
        if (v.startsWith("https:")) {
            vh.valid(value);
            return;
        }
        if (v.startsWith("file:")) {
            vh.valid(value);
            return;
        }
        if (v.startsWith("dods:")) {
            vh.valid(value);
            return;
        }
        if (v.startsWith("doi:")) {
            vh.valid(value);
            return;
        }

        vh.invalid(value, "Invalid or unknown protocol '" + value.toString()
                + "': expected one of [http,https,file,dods,doi]");
    }

    public Object formatForHTML(Object o) {
        if (o == null) {
            return null;
        }
        // Without a formatter, the escaped text serves as both link target and label and opens in
        // a new window; with one, the raw string goes to the formatter unescaped.
        if (_formatter == null) {
            String url = escapeHTML(o.toString());
            return "<a href=\"" + url + "\" target=\"_blank\">"
                    + url + "</a>";
        }
        return _formatter.formatURL(o.toString());
    }

    // Escapes characters that would let the URL break out of the markup.
    private static String escapeHTML(String s) {
        // Each character is mapped on its own, so "a&b<c" becomes "a&amp;b&lt;c", and existing
        // entities are escaped again.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&#39;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Static, so the formatter applies to every UrlType; passing null restores the built-in
     * anchor.
     */
    public static void setURLHTMLFormatter(URLFormatter formatter) {
        _formatter = formatter;
    }

    public List<Operator> operators() {
        return OPERATORS;
    }

    @Override
    public void save(XmlWriter w) {

    }
}
