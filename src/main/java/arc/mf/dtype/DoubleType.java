/*
 * Defines a floating-point data type with optional numeric bounds and optional symbolic values.
 * value() turns input objects into Double values, range objects or Invalid results. validate()
 * runs that conversion, reports any Invalid reason, then checks numeric results against the
 * bounds. The XML constructor reads bounds and symbols, and saveRestrictions writes them back in
 * the same element layout, so a saved type restores with equal bounds.
 */
package arc.mf.dtype;

import arc.mf.dtype.value.Invalid;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.Collection;

public class DoubleType extends NumericDataType {

    public static final String SYMBOLIC_MIN = "-infinity";
    public static final String SYMBOLIC_MAX = "infinity";
    public static final String TYPE_NAME = "double";
    /**
     * Shared unbounded instance; the XML constructor also uses it as the type for parsing restored
     * symbolic values.
     */
    public static final DoubleType DEFAULT = new DoubleType();

    private double _min;
    private double _max;
    /**
     * Every constructor sets this to Integer.MAX_VALUE; in the code here it is read only by its
     * getter.
     */
    private int _maxNbFractionDigits;
    private SymbolicValues<Double> _sym = null;

    public DoubleType() {
        this(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
    }

    public DoubleType(double min, double max) {
        super(TYPE_NAME);
        _min = min;
        _max = max;
        _maxNbFractionDigits = Integer.MAX_VALUE;
    }

    /**
     * Absent minimum or maximum elements default to the infinities, so a missing bound means that
     * side is open.
     */
    public DoubleType(XmlDoc.Element xe) throws Throwable {
        super(TYPE_NAME);
        _min = xe.doubleValue(xpath(name(), "minimum"), Double.NEGATIVE_INFINITY);
        _max = xe.doubleValue(xpath(name(), "maximum"), Double.POSITIVE_INFINITY);
        XmlDoc.Element re = xe.element(restrictionPath(name()));
        if (re != null) {
            _sym = SymbolicValues.restoreFrom(re, DEFAULT);
        }
        _maxNbFractionDigits = Integer.MAX_VALUE;
    }

    public double minimum() {
        return _min;
    }

    public void setMinimum(double min) {
        _min = min;
        markModified();
    }

    public double maximum() {
        return _max;
    }

    public void setMaximum(double max) {
        _max = max;
        markModified();
    }

    public int maxNumberOfFractionDigits() {
        return _maxNbFractionDigits;
    }

    public void setMaxNumberOfFractionDigits(int n) {
        _maxNbFractionDigits = n;
        markModified();
    }

    /**
     * True when at least one bound is finite, e.g. min=0 with max=+infinity.
     */
    public boolean constrainedRange() {
        if (_min != Double.NEGATIVE_INFINITY) {
            return true;
        }
        if (_max != Double.POSITIVE_INFINITY) {
            return true;
        }
        return false;
    }

    /**
     * Builds "[min..max]" with HTML infinity entities for open ends, e.g. min=0.0, max=+infinity
     * gives "[0.0..&#8734;]". It stays null when both ends are open, and SymbolicValues.helpText
     * then receives null with the symbols.
     */
    private static String rangeString(double min, double max, SymbolicValues<Double> sym) {
        String help = null;
        if (min != Double.NEGATIVE_INFINITY || max != Double.POSITIVE_INFINITY) {
            help = "[";
            if (min == Double.NEGATIVE_INFINITY) {
                help += "-&#8734;";
            } else {
                help += min;
            }
            help += "..";
            if (max == Double.POSITIVE_INFINITY) {
                help += "&#8734;";
            } else {
                help += max;
            }
            help += "]";
        }
        help = SymbolicValues.helpText(help, sym);
        return help;
    }

    @Override
    public String summaryHelpText() {
        String range = rangeString(_min, _max, _sym);
        // Null from rangeString means there is no help text at all, not an empty "Range ".
        if (range == null)
            return null;
        return "Range " + range;
    }

    public SymbolicValues<Double> symbols() {
        return _sym;
    }

    /**
     * A null conversion result is valid. Results that are not Number instances skip the bounds
     * check and are also reported valid. Any exception thrown during conversion or by the handler
     * becomes an invalid report.
     */
    @Override
    public void validate(final Object v, ValidationHandler vh) throws Throwable {
        try {
            Object o = this.value(v);
            if (o != null) {
                if (o instanceof Invalid) {
                    vh.invalid(v, this.invalidMessage(v, ((Invalid) o).reason()));
                    return;
                }
                if (o instanceof Number) {
                    Number n = (Number) (this.value(v));
                    double d = n.doubleValue();
                    if ((_min != Double.MIN_VALUE && d < _min)
                            || (_max != Double.MAX_VALUE && d > _max)) {
                        vh.invalid(v, "Number out of range. Expected "
                                + rangeString(_min, _max, null) + ". Found: " + d);
                        return;
                    }
                }
            }
            vh.valid(v);
        } catch (Throwable t) {
            vh.invalid(v, this.invalidMessage(v, t.getMessage()));
        }
    }

    /**
     * For example, v="abc" with reason "bad" and no symbols gives "Expected double precision
     * floating point number: bad: found: abc".
     */
    private String invalidMessage(Object v, String reason) {
        String msg = "Expected double precision floating point number";
        if (_sym != null) {
            msg += " or a symbolic value: " + _sym.symbolicValuesToString() + ".";
        }
        if (reason != null) {
            msg += ": " + reason;
        }
        msg += ": found: " + v.toString();
        return msg;
    }

    /**
     * Checks run in a fixed order: null, Double, other Number (widened), Collection, keyword
     * strings, SymbolicValue, symbol name, range syntax, and finally a plain number. Parse
     * failures come back as Invalid instead of being thrown, so validate reports them through its
     * Invalid branch.
     */
    @Override
    public Object value(Object value) throws Throwable {
        if (value == null) {
            return null;
        }
        if (value instanceof Double) {
            return value;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            return n.doubleValue();
        }
        if (value instanceof Collection) {
            return super.collectionValue((Collection) value);
        }

        String s = value.toString();
        if (s == null) {
            return null;
        }
        // The keywords are matched case-insensitively before any symbol lookup, so a symbol with
        // one of these names is never consulted.
        if (s.equalsIgnoreCase(SYMBOLIC_MAX)) {
            return Double.MAX_VALUE;
        }
        if (s.equalsIgnoreCase(SYMBOLIC_MIN)) {
            return Double.NEGATIVE_INFINITY;
        }

        if (value instanceof SymbolicValue) {
            if (_sym != null) {
                Object o = _sym.value((SymbolicValue) value);
                if (o != null) {
                    return o;
                } else {
                    return new Invalid(this, value, "not one of the allowable symbols");
                }
            } else {
                return new Invalid(this, value, "data type does not support symbolic values");
            }
        }
        // Try symbolic
        String vs = value.toString();
        // A string is tried as a symbol name before any numeric parsing, so a symbol wins over a
        // numeric reading of the same text.
        if (_sym != null) {
            Object o = _sym.value(vs);
            if (o != null) {
                return o;
            }
        }
        // Try range, otherwise a plain number
        try {
            // Each range end is parsed by doubleValue, so the infinity keywords are accepted as
            // range ends.
            if (Range.isRange(vs)) {
                return Range.parse(vs, new Range.ValueParser<Double>() {
                    @Override
                    public Double parse(String vs) throws Throwable {
                        return doubleValue(vs);
                    }
                });
            } else {
                return new Double(doubleValue(vs));
            }
        } catch (Throwable t) {
            return new Invalid(this, value, "Not a double precision floating point number");
        }
    }

    /**
     * Trims the input, maps the keywords to the infinities, otherwise uses Double.parseDouble. For
     * example, " 2.5 " gives 2.5, while "abc" throws with the trimmed text in the message.
     */
    public static double doubleValue(String v) throws Throwable {
        if (v == null) {
            throw new Exception("Null value cannot be converted to a floating point number.");
        }
        v = v.trim();
        if (v.equalsIgnoreCase(SYMBOLIC_MIN)) {
            return Double.NEGATIVE_INFINITY;
        }
        if (v.equalsIgnoreCase(SYMBOLIC_MAX)) {
            return Double.POSITIVE_INFINITY;
        }
        try {
            return Double.parseDouble(v);
        } catch (Throwable t) {
            throw new Exception("Cannot convert \"" + v + "\" to double precision floating point number");
        }
    }

    @Override
    public void saveRestrictions(XmlWriter w) throws Throwable {
        // Nothing is written for a fully unbounded type that has no symbols.
        if (_min == Double.NEGATIVE_INFINITY && _max == Double.POSITIVE_INFINITY && _sym == null) {
            return;
        }
        // Bounds are written only when finite, matching the infinity defaults read by the XML
        // constructor.
        w.push("restriction", new String[]{"base", "double"});
        if (_min > Double.NEGATIVE_INFINITY) {
            w.add("minimum", _min);
        }
        if (_max < Double.POSITIVE_INFINITY) {
            w.add("maximum", _max);
        }
        if (_sym != null) {
            _sym.save(w);
        }
        w.pop();
    }

    @Override
    public String formatForServer(Object o) {
        if (o == null) {
            return null;
        }
        return o.toString();
    }

}
