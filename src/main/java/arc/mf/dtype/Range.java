/*
 * Models an optionally named interval over any Comparable type, where each bound is inclusive,
 * exclusive or match-any. Ranges are written as "range:" strings: parse reads them using a
 * caller-supplied ValueParser for the bounds, and toString writes them back. contains tests
 * whether a value lies inside the interval. equals is pattern-like: the receiver's name may hold
 * '*' wildcards and its match-any bounds are ignored, so a.equals(b) can differ from b.equals(a).
 */
package arc.mf.dtype;

import arc.utils.ObjectUtil;

public class Range<T extends Comparable<T>> {

    public static final String RANGE_PREFIX = "range:";

    public static final int MATCH_INCLUSIVE = 1;

    public static final int MATCH_EXCLUSIVE = 2;

    /**
     * A bound marked match-any is skipped by equals; only parse produces it, for a bound the text
     * leaves out.
     */
    public static final int MATCH_ANY = 3;

    private String _name;

    private T _min;

    private int _incMin;

    private T _max;

    private int _incMax;

    /**
     * This constructor can only give inclusive or exclusive bounds; match-any comes only from
     * parse through the private constructor.
     */
    public Range(String name, T min, boolean incMin, T max, boolean incMax) {
        this(name, min, incMin ? MATCH_INCLUSIVE : MATCH_EXCLUSIVE, max,
            incMax ? MATCH_INCLUSIVE : MATCH_EXCLUSIVE);
    }

    private Range(String name, T min, int incMin, T max, int incMax) {
        _name = name;
        _min = min;
        _incMin = incMin;
        _max = max;
        _incMax = incMax;
    }

    public String name() {
        return _name;
    }

    public T min() {
        return _min;
    }

    public boolean incMin() {
        return _incMin == MATCH_INCLUSIVE;
    }

    public T max() {
        return _max;
    }

    public boolean incMax() {
        return _incMax == MATCH_INCLUSIVE;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Range) {
            return equals((Range) o);
        }
        return false;
    }

    /**
     * Supported patterns are "*" for any non-null name, "*x*" for contains, "*x" for ends-with and
     * "x*" for starts-with; for example "ab*" matches "abc". Only this range's name is treated as
     * a pattern, never the argument.
     */
    public boolean nameMatchesIncWildcard(String name) {
        if (ObjectUtil.equals(_name, name)) {
            return true;
        }
        if (_name == null) {
            return false;
        }
        if (name == null) {
            return false;
        }
        if (_name.equals("*")) {
            return true;
        }
        if (_name.startsWith("*")) {
            if (_name.endsWith("*")) {
                // "*<string>*"
                if (_name.length() == 2) {
                    // should be storing a null name if this is the case
                    // but in case we are not, allow the wildcard match here
                    return true;
                }
                String ss = _name.substring(1, _name.length() - 1);
                return name.contains(ss);
            }
            // "*<string>"
            return name.endsWith(_name.substring(1));
        }
        if (_name.endsWith("*")) {
            // "<string>*"
            String ss = _name.substring(0, _name.length() - 1);
            return name.startsWith(ss);
        }
        return false;
    }

    /**
     * Example: parse("range:age") has match-any on both bounds, so it equals every range named
     * "age" whatever its bounds, while a range with bounds equals only ranges with the same flags
     * and values.
     */
    public boolean equals(Range r) {
        if (!nameMatchesIncWildcard(r._name)) {
            return false;
        }
        if (_incMin != MATCH_ANY) {
            if (_incMin != r._incMin) {
                return false;
            }
            if (!ObjectUtil.equals(_min, r._min)) {
                return false;
            }
        }
        if (_incMax != MATCH_ANY) {
            if (_incMax != r._incMax) {
                return false;
            }
            if (!ObjectUtil.equals(_max, r._max)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null bound counts as unbounded on that side. Example: for [1,5), 1 gives c equal to 0
     * against the inclusive min and passes, while 5 gives c equal to 0 against the exclusive max
     * and fails. v must be non-null whenever a bound is set, because compareTo is called on it.
     */
    public boolean contains(T v) {
        if (_min != null) {
            int c = v.compareTo(_min);
            if (_incMin == MATCH_INCLUSIVE) {
                if (c < 0) {
                    return false;
                }
            } else if (c <= 0) {
                return false;
            }
        }
        if (_max != null) {
            int c = v.compareTo(_max);
            if (_incMax == MATCH_INCLUSIVE) {
                if (c > 0) {
                    return false;
                }
            } else if (c >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Example: name "x", min 1 inclusive and max 5 exclusive produce "range:x:[1,5)", which parse
     * reads back to the same range.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(RANGE_PREFIX);
        if (_name != null) {
            sb.append(_name);
            sb.append(":");
        }
        if (_min != null) {
            if (_incMin == MATCH_INCLUSIVE) {
                sb.append('[');
            } else {
                sb.append('(');
            }
            sb.append(_min.toString());
        }
        if (_max != null) {
            sb.append(",");
            sb.append(_max.toString());
            if (_incMax == MATCH_INCLUSIVE) {
                sb.append(']');
            } else {
                sb.append(')');
            }
        }
        return sb.toString();
    }

    public static boolean isRange(String v) {
        if (v.startsWith(RANGE_PREFIX)) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the text lacks the prefix. Example trace for "range:age:(18,65]": the name
     * becomes "age", the bracket is '(' so the min is exclusive, mins is "18", maxs is "65", and
     * ']' makes the max inclusive.
     */
    public static <T extends Comparable<T>> Range<T> parse(String v, ValueParser<T> vp)
            throws Throwable {
        if (!isRange(v)) {
            return null;
        }
        if (v.length() == RANGE_PREFIX.length()) {
            // A bare "range:" gives no name and no bounds, so this range contains every value.
            return new Range<T>(null, null, false, null, false);
        }
        String name = null;
        // A colon after the prefix marks the named form; without one, the first bracket starts the
        // bounds.
        int idx = v.indexOf(':', RANGE_PREFIX.length());
        if (idx == -1) {
            idx = v.indexOf('[', RANGE_PREFIX.length());
            if (idx == -1) {
                idx = v.indexOf('(', RANGE_PREFIX.length());
                if (idx == -1) {
                    name = v.substring(RANGE_PREFIX.length());
                    // Text with only a name, such as "range:age", leaves both bounds as match-any.
                    return new Range<T>(name, null, MATCH_ANY, null, MATCH_ANY);
                }
            }
        } else {
            name = v.substring(RANGE_PREFIX.length(), idx);
            int nameEnd = idx + 1;
            idx = v.indexOf('[', nameEnd);
            if (idx == -1) {
                idx = v.indexOf('(', nameEnd);
                if (idx == -1) {
                    throw new Exception(
                        "Range syntax error. Expected one of 'range:<name>', 'range:(min,max]' or 'range:<name>:(min,max]'. Found: "
                                + v);
                }
            }
        }
        int ch = v.charAt(idx);
        boolean incMin = false;
        if (ch == '[') {
            incMin = true;
        }
        idx++;
        // With no comma only a minimum is given; for example "range:[3" yields min 3 inclusive and
        // a match-any max.
        int end = v.indexOf(',', idx);
        if (end == -1) {
            String mins = v.substring(idx);
            return new Range<T>(name, vp.parse(mins), incMin ? MATCH_INCLUSIVE
                    : MATCH_EXCLUSIVE, null, MATCH_ANY);
        }
        String mins = v.substring(idx, end);
        idx = end + 1;
        // ')' is searched before ']', so the first ')' after the comma ends the max text even if a
        // ']' comes earlier.
        end = v.indexOf(')', idx);
        if (end == -1) {
            end = v.indexOf(']', idx);
        }
        if (end == -1) {
            throw new Exception(
                "Range syntax error. Expected one of 'range:<name>', 'range:(min,max]' or 'range:<name>:(min,max]'. Found: "
                        + v);
        }
        String maxs = v.substring(idx, end);
        ch = v.charAt(end);
        boolean incMax = false;
        if (ch == ']') {
            incMax = true;
        }
        return new Range<T>(name, vp.parse(mins), incMin, vp.parse(maxs), incMax);
    }

    /**
     * Converts the text of one bound into a value; any exception it throws passes straight out of
     * parse.
     */
    public static interface ValueParser<T extends Comparable<T>> {

        public T parse(String s) throws Throwable;
    }

}
