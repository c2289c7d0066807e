/*
 * Builds XML text in a buffer as calls arrive. push writes a start tag and records its name on a
 * stack, pop writes the end tag for the last recorded name, and add writes a whole element inside
 * whatever is open. Values and attribute values pass through the shared escape routine.
 */
package arc.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes XML into a string. The document is the written elements themselves, with no XML
 * declaration and no enclosing element of its own.
 */
public class XmlStringWriter extends XmlWriter {

    private StringBuilder _sb = new StringBuilder();
    /**
     * Names of the open elements, innermost last, so pop takes from the end.
     */
    private List<String> _open = new ArrayList<String>();

    public XmlStringWriter() {
    }

    @Override
    public void push(String element, String[] attributes, String value) throws Throwable {
        _sb.append('<').append(element);
        attributes(_sb, attributes);
        _sb.append('>');
        if (value != null) {
            escape(_sb, value, false);
        }
        _open.add(element);
    }

    @Override
    public void pop() throws Throwable {
        if (_open.isEmpty()) {
            throw new Exception("XmlWriter.pop: there is no open element");
        }
        _sb.append("</").append(_open.remove(_open.size() - 1)).append('>');
    }

    @Override
    public void add(String element, String[] attributes, String value) throws Throwable {
        _sb.append('<').append(element);
        attributes(_sb, attributes);
        // A null value gives a self-closing tag, e.g. "<a/>".
        if (value == null) {
            _sb.append("/>");
        } else {
            _sb.append('>');
            escape(_sb, value, false);
            _sb.append("</").append(element).append('>');
        }
    }

    @Override
    protected void appText(String text) throws Throwable {
        escape(_sb, text, false);
    }

    /**
     * The text written so far, with any elements still open closed.
     */
    @Override
    public String document() {
        if (_open.isEmpty()) {
            return _sb.toString();
        }
        // Closes the open elements on a copy, so later writes still nest: with [a, b] open this
        // appends "</b></a>".
        StringBuilder sb = new StringBuilder(_sb);
        for (int i = _open.size() - 1; i >= 0; i--) {
            sb.append("</").append(_open.get(i)).append('>');
        }
        return sb.toString();
    }
}
