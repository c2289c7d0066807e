package arc.xml;

import arc.mf.client.util.DateTime;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Writes XML a piece at a time: push opens an element, pop closes it and add writes a complete
 * element inside the open one.
 * <p>
 * Attributes are given as name/value pairs, e.g. {@code new String[] { "name", "x", "type", t }};
 * a pair whose value is null is left out, and a null array means no attributes. A null element
 * value writes an empty element.
 */
public abstract class XmlWriter {

    /**
     * Opens an element, with an optional text value before its sub-elements.
     */
    public abstract void push(String element, String[] attributes, String value) throws Throwable;

    /**
     * Closes the most recently opened element.
     */
    public abstract void pop() throws Throwable;

    public abstract void add(String element, String[] attributes, String value) throws Throwable;

    /**
     * Appends to the value of the open element. A value that is well formed XML markup (e.g.
     * "&lt;a&gt;1&lt;/a&gt;&lt;b/&gt;") is inserted as elements, anything else as text. Null is
     * ignored.
     */
    public void appValue(String value) throws Throwable {
        if (value == null) {
            return;
        }
        List<XmlDoc.Element> es = markup(value);
        if (es == null) {
            appText(value);
        } else {
            addAll(es);
        }
    }

    /**
     * The XML written so far.
     */
    public abstract String document() throws Throwable;

    public void push(String element) throws Throwable {
        push(element, null, (String) null);
    }

    public void push(String element, String[] attributes) throws Throwable {
        push(element, attributes, (String) null);
    }

    public void push(String element, String[] attributes, Object value) throws Throwable {
        push(element, attributes, value == null ? null : value.toString());
    }

    public void add(String element) throws Throwable {
        add(element, null, (String) null);
    }

    public void add(String element, String[] attributes) throws Throwable {
        add(element, attributes, (String) null);
    }

    public void add(String element, String value) throws Throwable {
        add(element, null, value);
    }

    public void add(String element, Object value) throws Throwable {
        add(element, null, value);
    }

    /**
     * The value rounded (half up) to the given number of decimal places.
     */
    public void add(String element, double value, int precision) throws Throwable {
        add(element, null, BigDecimal.valueOf(value).setScale(precision, RoundingMode.HALF_UP).toPlainString());
    }

    public void add(String element, String[] attributes, Object value) throws Throwable {
        add(element, attributes, value == null ? null : value.toString());
    }

    /**
     * A server formatted date and time, e.g. "12-Nov-2010 09:59:00".
     */
    public void add(String element, Date value) throws Throwable {
        add(element, null, DateTime.dateTimeAsServerString(value));
    }

    /**
     * A server formatted date, e.g. "12-Nov-2010".
     */
    public void addDateOnly(String element, Date value) throws Throwable {
        add(element, null, DateTime.dateAsServerString(value));
    }

    public void addDateAndTimeZone(String element, Date value) throws Throwable {
        addDateAndTimeZone(element, null, value, null);
    }

    public void addDateAndTimeZone(String element, Date value, TimeZone tz) throws Throwable {
        addDateAndTimeZone(element, null, value, tz);
    }

    public void addDateAndTimeZone(String element, String[] attributes, Date value) throws Throwable {
        addDateAndTimeZone(element, attributes, value, null);
    }

    /**
     * The date and time as seen in the time zone (the default one when null), with the zone's id
     * in a "tz" attribute.
     */
    public void addDateAndTimeZone(String element, String[] attributes, Date value, TimeZone tz)
            throws Throwable {
        if (tz == null) {
            tz = TimeZone.getDefault();
        }
        String v = null;
        if (value != null) {
            SimpleDateFormat f = new SimpleDateFormat(DateTime.DATE_TIME_FORMAT);
            f.setTimeZone(tz);
            v = f.format(value);
        }
        int n = attributes == null ? 0 : attributes.length;
        String[] as = new String[n + 2];
        if (n > 0) {
            System.arraycopy(attributes, 0, as, 0, n);
        }
        as[n] = "tz";
        as[n + 1] = tz.getID();
        add(element, as, v);
    }

    public void addTimeZone(String element, TimeZone tz) throws Throwable {
        add(element, null, tz == null ? null : tz.getID());
    }

    public void add(XmlDoc.Element e) throws Throwable {
        add(e, true);
    }

    /**
     * Writes a copy of the element. When self is false only its value and sub-elements are
     * written, into the open element.
     */
    public void add(XmlDoc.Element e, boolean self) throws Throwable {
        if (!self) {
            if (e.value() != null) {
                appText(e.value());
            }
            addAll(e.elements());
            return;
        }
        String[] as = null;
        List<XmlDoc.Attribute> attrs = e.attributes();
        if (attrs != null) {
            as = new String[attrs.size() * 2];
            for (int i = 0; i < attrs.size(); i++) {
                as[2 * i] = attrs.get(i).qname();
                as[2 * i + 1] = attrs.get(i).value();
            }
        }
        if (!e.hasSubElements()) {
            add(e.qname(), as, e.value());
            return;
        }
        push(e.qname(), as, e.value());
        addAll(e.elements());
        pop();
    }

    public void addAll(Collection<XmlDoc.Element> es) throws Throwable {
        if (es != null) {
            for (XmlDoc.Element e : es) {
                add(e, true);
            }
        }
    }

    /**
     * Appends plain text (never markup) to the value of the open element.
     */
    protected abstract void appText(String text) throws Throwable;

    /**
     * The elements of a value that is well formed markup, or null if it is not markup.
     */
    static List<XmlDoc.Element> markup(String value) {
        if (!value.trim().startsWith("<")) {
            return null;
        }
        try {
            XmlDoc.Element e = new XmlDoc().parse("<x>" + value + "</x>");
            return e.value() == null ? e.elements() : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Appends the text with XML's special characters escaped. In attribute values quotes and
     * line breaks are escaped too.
     */
    static void escape(StringBuilder sb, String s, boolean attribute) {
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
                    sb.append(attribute ? "&quot;" : "\"");
                    break;
                case '\n':
                    sb.append(attribute ? "&#10;" : "\n");
                    break;
                case '\r':
                    sb.append("&#13;");
                    break;
                case '\t':
                    sb.append(attribute ? "&#9;" : "\t");
                    break;
                default:
                    sb.append(c);
            }
        }
    }

    /**
     * Appends " name=\"value\"" for each pair whose value is not null.
     */
    static void attributes(StringBuilder sb, String[] attributes) {
        if (attributes == null) {
            return;
        }
        for (int i = 0; i + 1 < attributes.length; i += 2) {
            if (attributes[i + 1] != null) {
                sb.append(' ').append(attributes[i]).append("=\"");
                escape(sb, attributes[i + 1], true);
                sb.append('"');
            }
        }
    }
}
