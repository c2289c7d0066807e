/*
 * Whole number paired with a unit, where each unit is an enumeration value whose Long is its
 * multiplier to the base unit. The constructor indexes units by title and makes sure a unit worth
 * 1 exists, adding "--" at the front if needed. unit and number split text such as "12 kb", and
 * convert multiplies a count by the unit's factor.
 */
package arc.mf.dtype;

import arc.mf.expr.Operator;
import arc.mf.expr.StandardOperators;
import arc.utils.CollectionUtil;
import arc.utils.ListUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IntegerWithUnitType extends DataType {

    public static final String TYPE_NAME = "number-with-units";

    public static final List<Operator> OPERATORS = ListUtil.list(
            StandardOperators.EQUALS, StandardOperators.NOT_EQUALS,
            StandardOperators.GREATER_THAN, StandardOperators.GREATER_THAN_OR_EQUAL,
            StandardOperators.LESS_THAN, StandardOperators.LESS_THAN_OR_EQUAL);

    /**
     * Keyed by title. A repeated title keeps only its last value in this map but appears twice in
     * _units.
     */
    private Map<String, EnumerationType.Value<Long>> _values;

    private List<String> _units;

    public IntegerWithUnitType(List<EnumerationType.Value<Long>> values) {
        super(TYPE_NAME);

        // With no values, only the "--" title is listed and the map stays empty, so convert
        // returns null for every unit.
        if (CollectionUtil.isEmpty(values)) {
            _values = new HashMap<String, EnumerationType.Value<Long>>(0);
            _units = new ArrayList<String>(1);
            _units.add("--");
            return;
        }

        boolean haveUnitUnit = false;

        _values = new HashMap<String, EnumerationType.Value<Long>>(
                values.size());
        _units = new ArrayList<String>(values.size());

        for (EnumerationType.Value<Long> v : values) {
            _values.put(v.title(), v);
            _units.add(v.title());
            // The Long is unboxed for this comparison, so a value holding null throws
            // NullPointerException.
            if (v.value() == 1L) {
                haveUnitUnit = true;
            }
        }
        if (!haveUnitUnit) {
            EnumerationType.Value<Long> unit = new EnumerationType.Value<Long>(
                    "--", "no units", 1L);
            _values.put(unit.title(), unit);
            _units.add(0, unit.title());
        }
    }

    @Override
    public void validate(Object v, ValidationHandler vh) throws Throwable {
        // Only Number instances pass, so text such as "12 kb" is reported invalid here.
        if (v instanceof Number) {
            vh.valid(v);
        } else {
            vh.invalid(v, "Not a number");
        }
    }

    @Override
    public List<Operator> operators() {
        return OPERATORS;
    }

    public Long convert(Long v, String u) {
        if (v == null) {
            return null;
        }
        EnumerationType.Value<Long> cv = _values.get(u);
        if (cv == null) {
            return null;
        }
        Long conv = cv.value();
        if (conv == null) {
            return null;
        }
        // For example, a unit worth 1024 and a v of 3 give 3072. The product is plain long
        // arithmetic, so it wraps on overflow.
        return conv * v;
    }

    // A number, optionally followed by a unit.
    private final static Pattern PATTERN = Pattern
            .compile("(\\d+)\\s*(\\w+)?");

    /**
     * find searches anywhere in v: "12 kb" gives "kb" and "12" gives the first listed unit. An
     * unknown unit, or text with no digits, gives null.
     */
    public String unit(String v) {

        if (v == null) {
            return null;
        }
        Matcher m = PATTERN.matcher(v);
        if (m.find()) {
            String u = m.group(2);
            if (u == null) {
                return _units.get(0);
            }
            if (_values.containsKey(u)) {
                return u;
            }
            return null;
        }
        return null;
    }

    public Long number(String v) {
        if (v == null) {
            return null;
        }
        Matcher m = PATTERN.matcher(v);
        if (m.find()) {
            return Long.valueOf(m.group(1));
        }
        return null;
    }

    /**
     * The first listed unit, which is "--" when the constructor had to add it; otherwise it is the
     * first supplied title, whatever its factor.
     */
    public String unitUnit() {
        return _units.get(0);
    }

    public Collection<String> units() {
        return _units;
    }

}
