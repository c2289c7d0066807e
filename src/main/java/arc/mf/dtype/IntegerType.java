/*
 * Integer data type with inclusive bounds and a radix, where Integer.MIN_VALUE and
 * Integer.MAX_VALUE stand for unbounded sides. value turns numbers and text into an Integer,
 * parsing text in the radix, and validate range-checks the result. saveRestrictions writes the
 * radix and the bounds in that radix, for the XML constructor to read back. The shared POSITIVE
 * and POSITIVE_ONE instances allow values from 0 upward and from 1 upward.
 */
package arc.mf.dtype;

import arc.mf.dtype.value.Invalid;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.Collection;

public class IntegerType extends NumericDataType {

    public static final String TYPE_NAME = "integer";
    public static final IntegerType DEFAULT = new IntegerType();
    public static final IntegerType POSITIVE = new IntegerType(0,
            Integer.MAX_VALUE, 10);
    public static final IntegerType POSITIVE_ONE = new IntegerType(1,
            Integer.MAX_VALUE, 10);

    public static final int DEFAULT_RADIX = 10;

    private int _radix;
    private int _min;
    private int _max;

    public IntegerType() {
        this(Integer.MIN_VALUE, Integer.MAX_VALUE, DEFAULT_RADIX);
    }

    public IntegerType(int min, int max) {
        this(min, max, DEFAULT_RADIX);
    }

    public IntegerType(int min, int max, int radix) {
        super(TYPE_NAME);
        _min = min;
        _max = max;
        _radix = radix;
    }

    public IntegerType(XmlDoc.Element xe) throws Throwable {
        super(TYPE_NAME);
        _radix = xe.intValue(xpath(name(), "radix"), DEFAULT_RADIX);
        // The radix must be read first because minimum and maximum are parsed in it; with radix
        // 16, a stored "ff" reads as 255.
        _min = xe.intValue(xpath(name(), "minimum"), Integer.MIN_VALUE, _radix);
        _max = xe.intValue(xpath(name(), "maximum"), Integer.MAX_VALUE, _radix);
    }

    public int minimum() {
        return _min;
    }

    /**
     * True only for Integer.MIN_VALUE, which doubles as "no lower bound".
     */
    public boolean minimumIsMinusInfinity() {
        return _min == Integer.MIN_VALUE;
    }

    public void setMinimum(int min) {
        _min = min;
        markModified();
    }

    public int maximum() {
        return _max;
    }

    public boolean maximumIsInfinity() {
        return _max == Integer.MAX_VALUE;
    }

    public void setMaximum(int max) {
        _max = max;
        markModified();
    }

    public int radix() {
        return _radix;
    }

    public void setRadix(int rad) {
        _radix = rad;
        markModified();
    }

    /**
     * True when either side differs from its sentinel; the radix plays no part.
     */
    public boolean constrainedRange() {
        if (_min != Integer.MIN_VALUE) {
            return true;
        }
        if (_max != Integer.MAX_VALUE) {
            return true;
        }
        return false;
    }

    private static String rangeString(int min, int max) {
        if (min == Integer.MIN_VALUE && max == Integer.MAX_VALUE) {
            return null;
        }
        String help = "[";
        if (min == Integer.MIN_VALUE) {
            help += "-&#8734;";
        } else {
            help += min;
        }
        help += "..";
        if (max == Integer.MAX_VALUE) {
            help += "&#8734;";
        } else {
            help += max;
        }
        help += "]";
        return help;
    }

    @Override
    public String summaryHelpText() {
        // For example, min 0, no max and radix 16 give "[0..&#8734;], Radix: 16". A radix of 10
        // with no range gives null.
        String help = null;
        String range = rangeString(_min, _max);
        if (range != null) {
            help = range;
        }
        if (_radix != DEFAULT_RADIX) {
            if (help == null) {
                help = "Radix: " + _radix;
            } else {
                help += ", Radix: " + _radix;
            }
        }
        return help;
    }

    @Override
    public void validate(Object v, ValidationHandler vh) throws Throwable {
        try {
            // Text that fails to parse comes back from value as an Invalid object, so the cast to
            // Number throws and the catch reports "Expected integer number". Other numbers are
            // truncated by intValue, so 2.9 is checked as 2.
            Number n = (Number) value(v);
            if (n != null) {
                int i = n.intValue();
                if (i < _min || i > _max) {
                    vh.invalid(v, "Number out of range" + ". Expected "
                            + rangeString(_min, _max) + ". Found: " + i);
                    return;
                }
            }
            vh.valid(v);
        } catch (Throwable t) {
            vh.invalid(v, "Expected integer number. Found: " + v.toString());
        }
    }

    @Override
    public Object value(Object value) throws Throwable {
        if (value == null) {
            return null;
        }
        if (value instanceof Integer) {
            return value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof Collection<?>) {
            return super.collectionValue((Collection<?>) value);
        }
        String s = value.toString();
        // "infinity" and "-infinity" map to the sentinel values, so they pass only on a side that
        // is unbounded.
        if (s.equalsIgnoreCase("infinity")) {
            return Integer.MAX_VALUE;
        }
        if (s.equalsIgnoreCase("-infinity")) {
            return Integer.MIN_VALUE;
        }
        // Parsing uses the configured radix, so with radix 16 the text "1A" gives 26.
        try {
            return Integer.parseInt(s, _radix);
        } catch (Throwable t) {
            return new Invalid(this, value);
        }
    }

    @Override
    public void saveRestrictions(XmlWriter w) throws Throwable {
        // The type is written only when it differs from all three defaults. Bounds are written in
        // the radix, so a minimum of 255 with radix 16 is stored as "ff", which is how the XML
        // constructor reads it.
        if (_min == Integer.MIN_VALUE && _max == Integer.MAX_VALUE
                && _radix == DEFAULT_RADIX) {
            return;
        }
        w.push("restriction", new String[] { "base", TYPE_NAME });
        if (_radix != DEFAULT_RADIX) {
            w.add("radix", _radix);
        }
        if (_min > Integer.MIN_VALUE) {
            w.add("minimum", Integer.toString(_min, _radix));
        }
        if (_max < Integer.MAX_VALUE) {
            w.add("maximum", Integer.toString(_max, _radix));
        }
        w.pop();
    }
}
