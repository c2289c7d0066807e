/*
 * Describes a single-precision float data type with an inclusive minimum and maximum, where the
 * infinities mean "no bound". The bounds come from a constructor, the setters, or "minimum" and
 * "maximum" children of an XML definition. saveRestrictions writes them back in the same shape.
 * validate converts the input with value and then range-checks it, reporting through the
 * ValidationHandler. rangeString builds the bracketed text used by both the help text and the
 * error messages.
 */
package arc.mf.dtype;

import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.Collection;

public class FloatType extends NumericDataType {

    public static final String TYPE_NAME = "float";
    public static final FloatType DEFAULT = new FloatType();

    private float _min;
    private float _max;

    public FloatType() {
        this(Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY);
    }

    public FloatType(float min, float max) {
        super(TYPE_NAME);
        _min = min;
        _max = max;

    }

    public FloatType(XmlDoc.Element xe) throws Throwable {
        super(TYPE_NAME);
        // Missing elements fall back to the infinities, so an empty definition yields an unbounded
        // type.
        _min = xe.floatValue(xpath(name(), "minimum"),
                Float.NEGATIVE_INFINITY);
        _max = xe.floatValue(xpath(name(), "maximum"),
                Float.POSITIVE_INFINITY);
    }

    public float minimum() {
        return _min;
    }

    public void setMinimum(float min) {
        _min = min;
        markModified();
    }

    public float maximum() {
        return _max;
    }

    public void setMaximum(float max) {
        _max = max;
        markModified();
    }

    /**
     * True when either side is bounded; for example, a minimum of 0 with no maximum counts as
     * constrained.
     */
    public boolean constrainedRange() {
        if (_min != Float.NEGATIVE_INFINITY) {
            return true;
        }
        if (_max != Float.POSITIVE_INFINITY) {
            return true;
        }
        return false;
    }

    private static String rangeString(float min, float max) {
        // Returns null when both sides are unbounded, so no range help is shown. For example, min
        // 0 and max infinity give "[0.0..&#8734;]".
        if (min == Float.NEGATIVE_INFINITY && max == Float.POSITIVE_INFINITY) {
            return null;
        }
        String help = "[";
        if (min == Float.NEGATIVE_INFINITY) {
            help += "-&#8734;";
        } else {
            help += min;
        }
        help += "..";
        if (max == Float.POSITIVE_INFINITY) {
            help += "&#8734;";
        } else {
            help += max;
        }
        help += "]";
        return help;
    }

    @Override
    public String summaryHelpText() {
        String range = rangeString(_min, _max);

        if (range == null) {
            return null;
        }
        return "Range " + range;
    }

    @Override
    public void validate(Object v, ValidationHandler vh) throws Throwable {
        try {
            // Strings that Float.parseFloat rejects, and results that are not a Number, throw here
            // and land in the catch, which reports a type error instead of a range error.
            Number n = (Number) value(v);
            if (n != null) {
                float f = n.floatValue();
                // Both bounds are inclusive: with [0.0..1.0], 1.0 passes and 1.01 fails.
                if (f < _min || f > _max) {
                    vh.invalid(v, "Number out of range" + ". Expected "
                            + rangeString(_min, _max) + ". Found: " + f);
                    return;
                }
            }
            vh.valid(v);
        } catch (Throwable t) {
            vh.invalid(v,
                    "Expected single precision floating point number. Found: "
                            + v.toString());
        }
    }

    @Override
    public Object value(Object value) throws Throwable {
        if (value == null) {
            return null;
        }
        if (value instanceof Float) {
            return value;
        }
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof Collection<?>) {
            return super.collectionValue((Collection<?>) value);
        }
        // Any other input is parsed from its string form. "infinity" and "-infinity", in any case,
        // map to the largest finite float magnitudes rather than to the infinities.
        String s = value.toString();
        if (s.equalsIgnoreCase("infinity")) {
            return Float.MAX_VALUE;
        }
        if (s.equalsIgnoreCase("-infinity")) {
            return -Float.MAX_VALUE;
        }
        return Float.parseFloat(s);
    }

    @Override
    public void saveRestrictions(XmlWriter w) throws Throwable {
        // Nothing is written for an unbounded type, and each bound is written only when finite,
        // matching the defaults the XML constructor applies when reading it back.
        if (_min == Float.NEGATIVE_INFINITY
                && _max == Float.POSITIVE_INFINITY) {
            return;
        }
        w.push("restriction", new String[] { "base", TYPE_NAME });
        if (_min > Float.NEGATIVE_INFINITY) {
            w.add("minimum", _min);
        }
        if (_max < Float.POSITIVE_INFINITY) {
            w.add("maximum", _max);
        }
        w.pop();
    }
}
