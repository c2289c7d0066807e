/*
 * Defines an enumeration data type whose allowed values come from either a static list of Value
 * entries or a dynamic data source such as a named dictionary. Constructors pick the backing and
 * derive the maximum word length from the longest title, or use a default when no titles are
 * known. validate() matches against the static list first, otherwise asks the data source, which
 * answers through a callback. Help text, title/value lookups and saveRestrictions all walk the
 * same list and skip entries whose value is null, such as separators.
 */
package arc.mf.dtype;

import arc.mf.expr.Operator;
import arc.mf.expr.StandardOperators;
import arc.utils.ListUtil;
import arc.utils.Transform;
import arc.utils.Transformer;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EnumerationType<T> extends DataType {

    /**
     * Word length used when values come from a data source, since there are no titles to measure.
     */
    public static final int DEFAULT_MAX_WORD_LENGTH = 15;

    /**
     * When false, validate accepts any input without checking the values or the data source.
     */
    private boolean _mandatory = true; // mandatory by default

    public static final List<Operator> OPERATORS = ListUtil.list(new Operator[]{StandardOperators.EQUALS,
            StandardOperators.NOT_EQUALS});

    public static final String TYPE_NAME = "enumeration";

    /**
     * One allowed entry: a display title, an optional description and the stored value. The
     * convenience constructors use value.toString() as the title.
     */
    public static class Value<T> {

        private String _title;
        private String _desc;
        private T _value;

        public Value(String title, String desc, T value) {
            _title = title;
            _desc = desc;
            _value = value;
        }

        /**
         * The string is cast unchecked to T, so the title and the value are the same string.
         */
        public Value(String value, String desc) {
            this(value, desc, (T) value);
        }

        public Value(T value) {
            this(value.toString(), null, value);
        }

        public Value(T value, String desc) {
            this(value.toString(), desc, value);
        }

        public String title() {
            return _title;
        }

        public String description() {
            return _desc;
        }

        public T value() {
            return _value;
        }
    }

    /**
     * An entry whose title, description and value are all null; lookups, validation and saving
     * skip it through their null checks.
     */
    public static class Separator<T> extends Value<T> {
        public Separator() {
            super(null, null, null);
        }
    }

    public static final EnumerationType DEFAULT = new EnumerationType();

    private List<Value<T>> _values;
    /**
     * Each constructor sets at most one of _values and _ds; validate tries _values first.
     */
    private DynamicEnumerationDataSource _ds;
    private boolean _multiSelect;
    private String _dictionary;
    private boolean _caseSensitive;
    private int _maxNbCharacters;
    private String _emptyMessage;

    public EnumerationType() {
        this((Value[]) null);
    }

    /**
     * The fields are set after delegating because the data-source constructor resets _dictionary
     * and _caseSensitive to their defaults.
     */
    public EnumerationType(String dictionary, boolean caseSensitive) {
        this(new DictionaryEnumerationSource(dictionary, caseSensitive));
        _dictionary = dictionary;
        _caseSensitive = caseSensitive;
    }

    public EnumerationType(Value<T>[] values) {
        this(values, false);
    }

    public EnumerationType(T[] values) {
        this(convertToValues(values), false);
    }

    public EnumerationType(List<Value<T>> values) {
        this(values, false);
    }

    public EnumerationType(Collection<T> values) {
        this(convertToValues(values), false);
    }

    /**
     * A null array stays null; otherwise each element is wrapped with its toString() as the title.
     */
    protected static <T> List<Value<T>> convertToValues(T[] values) {
        if (values == null) {
            return null;
        }
        List<Value<T>> vals = new ArrayList<Value<T>>(values.length);
        for (T v : values) {
            vals.add(new Value<T>(v));
        }
        return vals;
    }

    protected static <T> List<Value<T>> convertToValues(Collection<T> values) {
        if (values == null) {
            return null;
        }
        List<Value<T>> vals = new ArrayList<Value<T>>(values.size());
        for (T v : values) {
            vals.add(new Value<T>(v));
        }
        return vals;
    }

    public EnumerationType(Value<T>[] values, boolean multiSelect) {
        this(ListUtil.list(values), multiSelect);
    }

    public EnumerationType(List<Value<T>> values, boolean multiSelect) {
        super(TYPE_NAME);
        _values = values;
        _ds = null;
        _multiSelect = multiSelect;
        _dictionary = null;
        _caseSensitive = false;
        // Length of the longest title, e.g. titles "a" and "bbb" give 3; a null list gives 0.
        _maxNbCharacters = maxLength(values);
    }

    public EnumerationType(DynamicEnumerationDataSource ds) {
        this(ds, false);
    }

    public EnumerationType(DynamicEnumerationDataSource ds, boolean multiSelect) {
        super(TYPE_NAME);
        _values = null;
        _ds = ds;
        _multiSelect = multiSelect;
        _dictionary = null;
        _caseSensitive = false;
        _maxNbCharacters = DEFAULT_MAX_WORD_LENGTH;
    }

    /**
     * Without value elements, the type reads a dictionary name and builds a dictionary source;
     * otherwise the value strings become entries and _ds stays null. Case sensitivity is read
     * last, so both branches get it.
     */
    @SuppressWarnings("unchecked")
    public EnumerationType(XmlDoc.Element xe) throws Throwable {
        super(TYPE_NAME);
        _multiSelect = false;
        List<String> vals = ListUtil.copyOf(xe.values(xpath(name(), "value")));
        if (vals == null) {
            _dictionary = xe.value(xpath(name(), "dictionary"));
            _values = null;
            _ds = new DictionaryEnumerationSource(_dictionary, xe.booleanValue((xpath(name(), "case-sensitive")), false));
            _maxNbCharacters = DEFAULT_MAX_WORD_LENGTH;
        } else {
            _dictionary = null;
            _values = convertToValues(vals);
            _maxNbCharacters = maxLength(_values);
        }
        _caseSensitive = xe.booleanValue((xpath(name(), "case-sensitive")), false);
    }

    @Override
    public boolean isTextType() {
        return true;
    }

    /**
     * Dictionary-backed types report "dictionary" instead of the type name.
     */
    @Override
    public String displayName() {
        if (_dictionary == null)
            return super.name();
        else
            return "dictionary";
    }

    public int maxWordLength() {
        return _maxNbCharacters;
    }

    public void setMaxWordLength(int max) {
        _maxNbCharacters = max;
    }

    private int maxLength(List<Value<T>> values) {
        String longest = longestTitle(values);
        if (longest == null)
            return 0;
        return longest.length();
    }

    public String longestTitle() {
        return longestTitle(_values);
    }

    /**
     * Null titles are skipped, and the strict '>' keeps the first of equal-length titles, e.g.
     * "ab" and "cd" give "ab".
     */
    private String longestTitle(List<Value<T>> values) {
        if (values == null)
            return null;
        int maxnb = 0;
        String title = null;
        for (Value<T> v : values) {
            String vt = v.title();
            if (vt != null && vt.length() > maxnb) {
                maxnb = vt.length();
                title = vt;
            }
        }
        return title;
    }

    /**
     * XML values are plain strings, cast unchecked to T.
     */
    private List<Value<T>> convertToValues(List<String> vals) throws Throwable {
        return Transform.transform(vals, new Transformer<String, Value<T>>() {

            @SuppressWarnings("unchecked")
            @Override
            public Value<T> transform(String v) throws Throwable {
                return new Value<T>((T) v);
            }
        });
    }

    /**
     * Falls back to value.toString() when there is no list, no entry's value equals the input, or
     * the matching entry has no title.
     */
    public String titleForValue(Object value) {
        if (value == null)
            return null;
        if (_values == null) {
            return value.toString();
        }
        for (Value<T> v : _values) {
            if (v.value() != null && v.value().equals(value)) {
                if (v.title() == null) {
                    return value.toString();
                } else {
                    return v.title();
                }
            }
        }
        return value.toString();
    }

    /**
     * Inverse of titleForValue: returns the title itself when there is no list, no match, or the
     * matching entry holds no value.
     */
    public Object valueForTitle(String title) {
        if (title == null)
            return null;
        if (_values == null) {
            return title;
        }
        for (Value<T> v : _values) {
            if (v.title() != null && v.title().equals(title)) {
                if (v.value() == null) {
                    return title;
                } else {
                    return v.value();
                }
            }
        }
        return title;
    }

    public List<Value<T>> values() {
        return _values;
    }

    public void setValues(List<Value<T>> values) {
        _values = values;
        markModified();
    }

    public String dictionary() {
        return _dictionary;
    }

    public void setDictionary(String dictionary) {
        _dictionary = dictionary;
    }

    public boolean mandatory() {
        return _mandatory;
    }

    public void setMandatory(boolean mandatory) {
        _mandatory = mandatory;
    }
    
    /**
     * Null unless the type is dictionary-backed.
     */
    public DictionaryType asDictionaryType() {
        if (_dictionary == null) {
            return null;
        }
        return new DictionaryType(_dictionary);
    }

    public DynamicEnumerationDataSource dataSource() {
        return _ds;
    }

    public boolean multiSelect() {
        return _multiSelect;
    }

    public boolean caseSensitive() {
        return _caseSensitive;
    }

    /**
     * Without a static list, the inherited text is used. Otherwise titles are joined, e.g. "A","B"
     * gives "<nobr>One of [A, B]</nobr>".
     */
    @Override
    public String summaryHelpText() {
        if (_values == null) {
            return super.summaryHelpText();
        }
        StringBuffer sb = new StringBuffer();
        sb.append("<nobr>One of [");
        for (int i = 0; i < _values.size(); i++) {
            @SuppressWarnings("rawtypes")
            Value v = _values.get(i);
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(v.title());
        }
        sb.append("]</nobr>");
        return sb.toString();
    }

    /**
     * Null unless at least one entry has a description. Each entry becomes a bold title, followed
     * by " - description<br/>" only when it has one.
     */
    @Override
    public String detailedHelpText() {
        if (_values == null) {
            return null;
        }
        boolean foundDesc = false;
        for (int i = 0; i < _values.size(); i++) {
            @SuppressWarnings("rawtypes")
            Value v = _values.get(i);
            if (v.description() != null) {
                foundDesc = true;
                break;
            }
        }
        if (!foundDesc) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < _values.size(); i++) {
            @SuppressWarnings("rawtypes")
            Value v = _values.get(i);
            sb.append("\n");
            sb.append("<b>");
            sb.append(v.title());
            sb.append("</b>");
            if (v.description() != null) {
                sb.append(" - ");
                sb.append(v.description());
                sb.append("<br/>");
            }
        }
        return sb.toString();
    }

    /**
     * Case-sensitive mode uses equals on the stored value; otherwise string forms are compared
     * ignoring case, so "Red" matches "red". The caller must ensure vv.value() is non-null.
     */
    private boolean isEqual(Value<T> vv, Object v) {
        if (_caseSensitive) {
            return vv.value().equals(v);
        }
        String v1 = vv.value().toString();
        String v2 = v.toString();
        return v1.equalsIgnoreCase(v2);
    }

    /**
     * With a data source, the handler is called from the source's exists callback, converted
     * through the inherited value(). If both the list and the source are null, the handler is
     * never called. Any exception becomes an invalid report.
     */
    @Override
    public void validate(final Object v, final ValidationHandler vh) throws Throwable {

    	if (!_mandatory) {
    		vh.valid(v);
    		return;
    	}
        try {
            if (_values != null) {
                // Static enumeration
                for (Value<T> vv : _values) {
                    if (vv.value() != null) {
                        if (isEqual(vv, v)) {
                            vh.valid(v);
                            return;
                        }
                    }
                }
                vh.invalid(v, "Not a valid " + displayName() + " value");
            } else if (_ds != null) {
                _ds.exists(value(v).toString(), new DynamicEnumerationExistsHandler() {

                    @Override
                    public void exists(String value, boolean exists) throws Throwable {
                        if (exists) {
                            vh.valid(v);
                        } else {
                            vh.invalid(v, "Not a valid " + displayName() + " value");
                        }
                    }
                });
            }
        } catch (Throwable t) {
            vh.invalid(v, "Expected enumerated value. Found: " + v);
        }
    }

    @Override
    public void validateDefinition(ValidationReport vr) {
        // Dictionary-backed types pass; otherwise a null or empty value list is an error.
        if (_dictionary == null && (_values == null || _values.isEmpty())) {
            vr.report(ValidationReport.Event.ERROR, "An enumeration data type requires a set of values.");
        }
    }

    @Override
    public void saveRestrictions(XmlWriter w) throws Throwable {
        w.push("restriction", new String[] { "base", "enumeration" });
        // Only non-null values are written, as strings; a null list writes the dictionary name
        // instead.
        List<Value<T>> vals = values();
        if (vals == null) {
            w.add("dictionary", _dictionary);
        } else {
            for (Value<T> v : vals) {
                if (v.value() != null) {
                    w.add("value", v.value().toString());
                }
            }
        }
        // The flag is written only when true, matching the false default the XML constructor
        // reads.
        if (_caseSensitive) {
            w.add("case-sensitive", true);
        }
        w.pop();
    }

    @Override
    public List<Operator> operators() {
        return OPERATORS;
    }

    public void setEmptyMessage(String emptyMessage) {
        _emptyMessage = emptyMessage;
    }

    public String emptyMessage() {
        return _emptyMessage;
    }

    public void setCaseSensitive(Boolean value) {
        this._caseSensitive = value;
    }

}
