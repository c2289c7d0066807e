/*
 * Defines a configurable string data type with length bounds, an optional regular expression, a
 * case restriction, an optional dictionary, a text flag and display hints for width and line
 * count. Instances are built either from arguments or from an XML definition. saveRestrictions
 * writes the same element names that the XML constructor reads, so a saved type can be restored.
 * validate checks length before pattern and reports through a ValidationHandler, while
 * summaryHelpText renders the restrictions as one line.
 */
package arc.mf.dtype;

import arc.gui.util.InfinityUtils;
import arc.mf.expr.Operator;
import arc.utils.ListUtil;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Simple string data type.
 */
public class StringType extends DataType {

    public static enum Case {

        MIXED, LOWER, UPPER, TITLE;

        /**
         * Matching ignores case, so "upper" and "Upper" both give UPPER; a null or unknown string
         * matches nothing and reaches the thrown exception.
         */
        public static Case fromString(String caseString) throws Throwable {
            for (Case c : Case.values()) {
                if (c.name().equalsIgnoreCase(caseString)) {
                    return c;
                }
            }
            throw new Exception("There is no case type: " + caseString);
        }
    }

    public final static int MIN_LENGTH = 1;

    public final static int MAX_LENGTH = Integer.MAX_VALUE;

    public final static int DEFAULT_DISPLAY_LENGTH = 20;

    /**
     * Mutable default read by the no-argument constructor, and by the XML constructor when
     * display-length is absent; change it through setDefaultDisplayLength so DEFAULT stays in
     * step.
     */
    public static int _defaultDisplayLength = DEFAULT_DISPLAY_LENGTH;

    public static class Dictionary {

        private String _name;

        private boolean _auto;

        public Dictionary(String name, boolean auto) {
            _name = name;
            _auto = auto;
        }

        /**
         * Takes the dictionary name from the element's value and the auto flag from its auto
         * attribute, false when absent.
         */
        public Dictionary(XmlDoc.Element xe) throws Throwable {
            _name = xe.value();
            _auto = xe.booleanValue("@auto", false);
        }

        public Dictionary(String name) {
            this(name, false);
        }

        public String name() {
            return _name;
        }

        public boolean auto() {
            return _auto;
        }
    }

    public static final Operator EQUALS = new Operator("=",
            "Has the same value as");

    public static final Operator NOT_EQUALS = new Operator("!=",
            "Does not have the same value as");

    public static final Operator GREATER_THAN = new Operator(">",
            "Value is lexographically greater than");

    public static final Operator GREATER_THAN_OR_EQUAL = new Operator(">=",
            "Value is lexographically greater than or equal to");

    public static final Operator LESS_THAN = new Operator("<",
            "Value is lexographically less than");

    public static final Operator LESS_THAN_OR_EQUAL = new Operator("<=",
            "Value is lexographically less than or equal to");

    public static final Operator STARTS_WITH = new Operator("starts with",
            "Value starts with the given characters");

    public static final List<Operator> OPERATORS = ListUtil.list(StringType.EQUALS,
            StringType.NOT_EQUALS, StringType.GREATER_THAN,
            StringType.GREATER_THAN_OR_EQUAL, StringType.LESS_THAN,
            StringType.LESS_THAN_OR_EQUAL, STARTS_WITH);

    public static final String TYPE_NAME = "string";

    /**
     * Shared instance with lengths 1 to Integer.MAX_VALUE and the display default set at class
     * load; setDefaultDisplayLength changes it in place.
     */
    public static final StringType DEFAULT = new StringType();

    private boolean _text = true;

    private Case _case = Case.MIXED;

    private Dictionary _dict = null;

    private int _minLength;

    private int _maxLength;

    private int _displayLength;

    /**
     * Number of display lines; 1 is single-line and Integer.MAX_VALUE means unlimited, as
     * unlimitedNumberOfLines and summaryHelpText read it.
     */
    private int _nbLines;

    private String _pattern;

    public StringType() {
        this(MIN_LENGTH, MAX_LENGTH, _defaultDisplayLength);
    }

    public StringType(int display) {
        this(MIN_LENGTH, MAX_LENGTH, display);
    }

    /**
     * Leaves the dictionary unset, the text flag on and the case mixed, as the field initialisers
     * set them.
     */
    public StringType(int min, int max, int display) {
        super(TYPE_NAME);
        _minLength = min;
        _maxLength = max;
        _pattern = null;
        _displayLength = display;
        _nbLines = 1;
    }

    /**
     * Each restriction is optional: missing ones fall back to MIN_LENGTH, MAX_LENGTH, the current
     * static display default, no pattern, mixed case, text on and one line. An unrecognised case
     * value makes the constructor throw through Case.fromString.
     */
    public StringType(XmlDoc.Element xe) throws Throwable {
        super(TYPE_NAME);
        XmlDoc.Element el = xe.element(DataType.xpath(name(), "dictionary"));
        if (el != null) {
            _dict = new Dictionary(el);
        }
        _text = xe.booleanValue(DataType.xpath(name(), "text"), true);
        _minLength = xe.intValue(DataType.xpath(name(), "min-length"),
                MIN_LENGTH);
        _maxLength = xe.intValue(DataType.xpath(name(), "max-length"),
                MAX_LENGTH);
        _displayLength = xe.intValue(DataType.xpath(name(), "display-length"),
                _defaultDisplayLength);
        _pattern = xe.value(DataType.xpath(name(), "pattern"));
        String cs = xe.value(DataType.xpath(name(), "case"));
        if (cs != null) {
            _case = Case.fromString(cs);
        }
        _nbLines = xe.intValue(DataType.xpath(name(), "lines"), 1);
    }

    /**
     * Updates the default for types created afterwards and also the shared DEFAULT; other existing
     * instances keep their display length.
     */
    public static void setDefaultDisplayLength(int length) {

        _defaultDisplayLength = length;
        DEFAULT._displayLength = length;
    }

    public int minLength() {
        return _minLength;
    }

    public void setMinLength(int min) {
        _minLength = min;
        markModified();
    }

    public int maxLength() {
        return _maxLength;
    }

    public void setMaxLength(int max) {
        _maxLength = max;
        markModified();
    }

    public String pattern() {
        return _pattern;
    }

    public void setPattern(String pattern) {
        _pattern = pattern;
        markModified();
    }

    public int displayLength() {
        return _displayLength;
    }

    public void setDisplayLength(int length) {
        _displayLength = length;
        markModified();
    }

    public boolean isText() {
        return _text;
    }

    public void setIsText(boolean isText) {
        _text = isText;
        markModified();
    }

    public Case caseRestriction() {
        return _case;
    }

    public void setCaseRestriction(Case c) {
        _case = c;
        markModified();
    }

    public Dictionary dictionaryRestriction() {
        return _dict;
    }

    public void setDictionaryRestriction(Dictionary dict) {
        _dict = dict;
        markModified();
    }

    public boolean unlimitedNumberOfLines() {
        // Integer.MAX_VALUE stands for infinity
        if (this._nbLines == Integer.MAX_VALUE) {
            return true;
        } else {
            return false;
        }
    }

    public int numberOfLines() {
        return this._nbLines;
    }

    public void setNbLines(int nb) {
        this._nbLines = nb;
        markModified();
    }

    /**
     * Returns null for the unrestricted pair 1 and Integer.MAX_VALUE so callers can leave it out;
     * any other pair becomes a bracketed range with each bound passed through
     * InfinityUtils.valueOf.
     */
    public static String stringLengthRange(int min, int max) {
        if ((min == MIN_LENGTH) && (max == MAX_LENGTH)) {
            return null;
        }

        return "[" + InfinityUtils.valueOf(min) + " .. "
                + InfinityUtils.valueOf(max) + "]";
    }

    /**
     * Entries keep insertion order and are joined as "key: value" pairs separated by commas; for
     * DEFAULT the range, pattern and lines entries are skipped, giving "Text: Yes, Case: mixed".
     */
    public String summaryHelpText() {

        LinkedHashMap<String, String> vals = new LinkedHashMap<String, String>();
        String range = stringLengthRange(_minLength, _maxLength);
        if (range != null) {
            vals.put("Range", range);
        }
        if (_pattern != null) {
            vals.put("Pattern", _pattern);
        }
        if (_nbLines > 1) {
            // Unlimited lines appear as the HTML infinity entity, so the summary carries HTML
            // markup.
            String lines = (_nbLines == Integer.MAX_VALUE) ? "&#8734;"
                    : String.valueOf(_nbLines);
            vals.put("Lines", lines);
        }
        if (_text) {
            vals.put("Text", "Yes");
        }
        vals.put("Case", _case.name().toLowerCase());
        if (_dict != null) {
            vals.put("Dictionary", _dict.name());
        }
        if (vals.isEmpty()) {
            return null;
        }
        // For example "Range: [1 .. 10], Case: mixed".
        String help = null;
        for (String k : vals.keySet()) {
            help = (help == null ? "" : help + ", ") + k + ": " + vals.get(k);
        }
        return help;
    }

    /**
     * Null is reported valid before any check. Otherwise the toString form is tested for length
     * and then for pattern, and each failure returns at once, so the handler is called exactly
     * once.
     */
    public void validate(Object value, ValidationHandler vh) throws Throwable {

        if (value == null) {
            vh.valid(value);
            return;
        }
        String sv = value.toString();
        // With the default minimum of 1 an empty string fails here; with bounds 1 to 5, "abcdef"
        // fails with length 6.
        if ((sv.length() < minLength()) || (sv.length() > maxLength())) {
            vh.invalid(value,
                    "Expected string with a length in the range "
                            + stringLengthRange(minLength(), maxLength())
                            + " Found length of: " + sv.length());
            return;
        }

        String pattern = pattern();
        if (pattern != null) {
            // Pattern.matches needs the whole string to match, so pattern "ab" rejects "abc"; a
            // malformed regex throws PatternSyntaxException out of validate.
            if (!Pattern.matches(pattern(), sv)) {
                vh.invalid(value,
                        "Expected a string that matched the regex pattern: "
                                + pattern());
                return;
            }
        }
        vh.valid(value);
    }

    /**
     * Writes only the children whose values differ from the defaults, except case, which is
     * written whenever it is set, mixed included. Display length is compared with the current
     * static default, so the same type can save differently after setDefaultDisplayLength.
     */
    public void saveRestrictions(XmlWriter w) throws Throwable {

        w.push("restriction", new String[] { "base", "string" });
        if (_dict != null) {
            w.add("dictionary", _dict.name());
        }
        if (_case != null) {
            w.add("case", _case.toString().toLowerCase());
        }
        if (_text != true) {
            w.add("text", "false");
        }

        if ((this._nbLines != 1) && (this._nbLines > 1)) {
            w.add("lines", _nbLines);
        }

        if (_pattern != null) {
            w.add("pattern", _pattern);
        }
        if (_minLength != MIN_LENGTH) {
            w.add("min-length", _minLength);
        }

        if (_displayLength != _defaultDisplayLength) {
            w.add("display-length", _displayLength);
        }

        // The unlimited maximum is left out and comes back as MAX_LENGTH when read.
        if (_maxLength < MAX_LENGTH) {
            w.add("max-length", _maxLength);
        }
        w.pop();
    }

    public boolean isTextType() {
        return true;
    }

    public List<Operator> operators() {
        return OPERATORS;
    }
}
