/*
 * Maps symbolic names to optional ranges of a comparable type, so a value can be shown as a name
 * and translated either way. Each Value holds a name, an optional description and an optional
 * SymbolicRangeDefn. value looks a name up and returns its range, or the name itself.
 * symbolicValue goes from a concrete value or range back to the first name whose range fits.
 * Definitions are saved and restored as repeated symbol elements, with the DataType parsing range
 * bounds from text.
 */
package arc.mf.dtype;

import arc.utils.ListUtil;
import arc.utils.ObjectUtil;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.ArrayList;
import java.util.List;

public class SymbolicValues<T extends Comparable<T>> {

    /**
     * Range with no name; a name is attached only when Value.range copies the bounds.
     */
    public static class SymbolicRangeDefn<T extends Comparable<T>>
            extends Range<T> {

        public SymbolicRangeDefn(T min, boolean incMin, T max, boolean incMax) {
            super(null, min, incMin, max, incMax);
        }

        /**
         * A null bound is omitted, and each present bound carries its inclusive flag as the inc
         * attribute, which restoreFrom reads back.
         */
        public void save(XmlWriter w) throws Throwable {

            T min = min();
            T max = max();

            if (min != null) {
                w.add("min", new String[] { "inc", String.valueOf(incMin()) },
                        min);
            }
            if (max != null) {
                w.add("max", new String[] { "inc", String.valueOf(incMax()) },
                        max);
            }
        }

        /**
         * A missing bound becomes null with an exclusive flag; a present bound is parsed by
         * dt.value and cast to T, and its inc attribute defaults to true when absent, so a min of
         * 5 with no attribute restores as inclusive 5.
         */
        public static <T extends Comparable<T>> SymbolicRangeDefn<T> restoreFrom(
                XmlDoc.Element re, DataType dt) throws Throwable {

            String mins = re.value("min");
            T min;
            boolean incMin;

            if (mins == null) {
                min = null;
                incMin = false;
            } else {
                min = (T) dt.value(mins);
                incMin = re.booleanValue("min/@inc", true);
            }
            String maxs = re.value("max");
            T max;
            boolean incMax;
            if (maxs == null) {
                max = null;
                incMax = false;
            } else {
                max = (T) dt.value(maxs);
                incMax = re.booleanValue("max/@inc", true);
            }
            return new SymbolicRangeDefn<T>(min, incMin, max, incMax);
        }
    }

    public static class Value<T extends Comparable<T>> {

        private String _value;

        private String _description;

        private SymbolicRangeDefn<T> _range;

        public Value(String name, String description, SymbolicRangeDefn<T> range) {
            _value = name;
            _description = description;
            _range = range;
        }

        /**
         * Any non-Value, including null, is unequal; a Value passes to the typed overload for
         * field comparison.
         */
        @Override
        public boolean equals(Object v) {
            if (v instanceof Value) {
                return equals((Value<T>) v);
            }
            return false;
        }

        /**
         * Name, description and range must all agree under ObjectUtil.equals.
         */
        public boolean equals(Value<T> v) {

            if (!ObjectUtil.equals(_value, v._value)) {
                return false;
            }
            if (!ObjectUtil.equals(_description, v._description)) {
                return false;
            }
            if (!ObjectUtil.equals(_range, v._range)) {
                return false;
            }
            return true;
        }

        public String value() {
            return _value;
        }

        public String description() {
            return _description;
        }

        /**
         * Builds a new Range carrying the given name with this symbol's bounds and inclusive
         * flags, or returns null when the symbol has no range.
         */
        public Range<T> range(String name) {
            if (_range == null) {
                return null;
            }
            return new Range<T>(name, _range.min(), _range.incMin(),
                    _range.max(), _range.incMax());
        }

        /**
         * A symbol without a range maps to no value; otherwise the range's contains decides.
         */
        public boolean mapsTo(T v) {

            if (_range == null) {
                return false;
            }
            if (_range.contains(v)) {
                return true;
            }
            return false;
        }

        /**
         * Matches only a range equal to the stored one as Range.equals defines it, not one that
         * merely overlaps.
         */
        public boolean mapsTo(Range<T> r) {

            if (_range == null) {
                return false;
            }
            if (_range.equals(r)) {
                return true;
            }
            return false;
        }

        /**
         * Description and range are written only when present, mirroring what restoreFrom reads.
         */
        public void save(XmlWriter w) throws Throwable {

            w.add("value", _value);
            if (_description != null) {
                w.add("description", _description);
            }
            if (_range != null) {
                w.push("range");
                _range.save(w);
                w.pop();
            }
        }
    }

    /**
     * Held as given; order matters because lookups return the first match.
     */
    private List<Value<T>> _values;

    public SymbolicValues(Value<T>... vs) {
        this(ListUtil.list(vs));
    }

    public SymbolicValues(List<Value<T>> values) {
        _values = values;
    }

    public boolean equals(SymbolicValues<T> o) {
        return ListUtil.equals(_values, o._values);
    }

    /**
     * Check whether the given value v matches one of the symbolic values.
     * 
     * @param v
     *            Value to be matched
     * @return true if a match was made otherwise false
     */
    public boolean matches(String v) {
        for (Value<T> vv : _values) {
            if (vv.value().equals(v)) {
                return true;
            }
        }
        return false;
    }

    public Object value(SymbolicValue symbol) {

        if (symbol == null) {
            return null;
        }
        return value(symbol.toString());
    }

    /**
     * Returns a named Range for a symbol with a range, the symbol string for one without, and null
     * for an unknown symbol; the first Value with that name wins.
     */
    public Object value(String symbol) {

        for (Value<T> vv : _values) {
            if (vv.value().equals(symbol)) {
                Object o = vv.range(symbol);
                if (o == null) {
                    return symbol;
                }
                return o;
            }
        }
        return null;
    }

    public void save(XmlWriter w) throws Throwable {

        for (Value<T> vv : _values) {
            w.push("symbol");
            vv.save(w);
            w.pop();
        }
    }

    /**
     * Returns null for a null element or when elements yields null; each symbol child becomes a
     * Value whose bounds dt parses.
     */
    public static <T extends Comparable<T>> SymbolicValues<T> restoreFrom(
            XmlDoc.Element re, DataType dt) throws Throwable {

        if (re == null) {
            return null;
        }
        List<XmlDoc.Element> ses = re.elements("symbol");
        if (ses == null) {
            return null;
        }
        List<Value<T>> vals = new ArrayList<Value<T>>(ses.size());
        for (XmlDoc.Element se : ses) {
            String v = se.value("value");
            String d = se.value("description");
            XmlDoc.Element rre = se.element("range");
            SymbolicRangeDefn<T> r;
            if (rre == null) {
                r = null;
            } else {
                r = SymbolicRangeDefn.restoreFrom(rre, dt);
            }
            vals.add(new Value<T>(v, d, r));
        }
        return new SymbolicValues<T>(vals);
    }

    public List<String> symbolicValues() {
        List<String> names = new ArrayList<String>(_values.size());
        for (Value<T> vv : _values) {
            names.add(vv.value());
        }
        return names;
    }

    public String symbolicValuesToString() {

        if (_values == null) {
            return null;
        }
        String vs = "[";
        for (int i = 0; i < _values.size(); i++) {
            if (i > 0) {
                vs = vs + ", ";
            }
            vs = vs + _values.get(i).value();
        }
        vs = vs + "]";
        return vs;
    }

    /**
     * Scans in list order, so with overlapping ranges low 0 to 10 and mid 5 to 15, the value 7
     * maps to low.
     */
    public String symbolicValue(T v) {
        for (Value<T> vv : _values) {
            if (vv.mapsTo(v)) {
                return vv.value();
            }
        }
        return null;
    }

    public String symbolicValue(Range<T> v) {
        for (Value<T> vv : _values) {
            if (vv.mapsTo(v)) {
                return vv.value();
            }
        }
        return null;
    }

    /**
     * Two nulls are equal and one null is not; otherwise the value lists are compared.
     */
    public static <T extends Comparable<T>> boolean equals(SymbolicValues<T> a,
            SymbolicValues<T> b) {
        if (a == null) {
            if (b == null) {
                return true;
            }
            return false;
        }
        if (b == null) {
            return false;
        }
        return a.equals(b);
    }

    /**
     * Symbols a and b give "[a, b]"; an empty list leaves ht null and returns null, unlike
     * symbolicValuesToString, which gives "[]".
     */
    public String helpText() {

        if (_values == null) {
            return null;
        }
        String ht = null;
        for (Value<T> v : _values) {
            if (ht == null) {
                ht = "[";
            } else {
                ht += ", ";
            }
            ht += v.value();
        }
        if (ht == null) {
            return null;
        }
        ht += "]";
        return ht;
    }

    /**
     * Adds the symbol list as an alternative: help "A number" with symbols a and b gives "A number
     * or [a, b]"; with no help, the list alone is returned.
     */
    public static String helpText(String help, SymbolicValues sym) {

        if (sym == null) {
            return help;
        }
        String sh = sym.helpText();
        if (sh == null) {
            return help;
        }
        if (help == null) {
            help = sh;
        } else {
            help += (" or " + sh);
        }
        return help;
    }
}
