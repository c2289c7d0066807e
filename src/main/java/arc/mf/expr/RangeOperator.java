package arc.mf.expr;

import arc.mf.dtype.Range;
import arc.utils.StringUtil;

/**
 * Selects values within a range. The value has the form of Range, e.g. "range:[1,5)", and each bound
 * present becomes a comparison: "xpath(p) >= '1' and xpath(p) < '5'". A range without bounds only
 * asks for a value: "xpath(p) has value".
 */
public class RangeOperator extends Operator {

    public static final RangeOperator DEFAULT = new RangeOperator("Value is within the specified range");

    public RangeOperator(String description) {
        super("range", description);
    }

    @Override
    public String convertToQuery(String path, String value) {
        Range<String> r;
        try {
            // An empty bound is open, so "range:(,5]" has a maximum only.
            r = Range.parse(value, s -> s.isEmpty() ? null : s);
        } catch (Throwable t) {
            throw new IllegalArgumentException(t.getMessage(), t);
        }
        if (r == null) {
            throw new IllegalArgumentException("Expected a range of the form 'range:[min,max]'. Found: " + value);
        }
        String xp = "xpath(" + path + ")";
        String q = null;
        if (r.min() != null) {
            q = xp + (r.incMin() ? " >= '" : " > '") + StringUtil.escapeSingleQuotes(r.min()) + "'";
        }
        if (r.max() != null) {
            String c = xp + (r.incMax() ? " <= '" : " < '") + StringUtil.escapeSingleQuotes(r.max()) + "'";
            q = q == null ? c : q + " and " + c;
        }
        return q == null ? xp + " has value" : q;
    }

}
