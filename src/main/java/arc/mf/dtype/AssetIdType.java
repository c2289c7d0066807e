/*
 * Data type for asset identifiers. value converts a number or a numeric string to an AssetId when
 * it is at least 1, and validate reports any conversion failure as invalid. Only the equals and
 * not-equals operators apply.
 */
package arc.mf.dtype;

import arc.mf.expr.Operator;
import arc.mf.expr.StandardOperators;
import arc.mf.model.asset.AssetId;
import arc.utils.ListUtil;
import arc.xml.XmlDoc;

import java.util.List;

public class AssetIdType extends DataType {

    public static final String TYPE_NAME = "asset-id";

    public static final AssetIdType DEFAULT = new AssetIdType();

    public static final List<Operator> OPERATORS = ListUtil.list(StandardOperators.EQUALS, StandardOperators.NOT_EQUALS);

    public AssetIdType() {
        super(TYPE_NAME);
    }


    /**
     * The element is not read; this type has no restrictions.
     */
    public AssetIdType(XmlDoc.Element xe) {
        super(TYPE_NAME);
    }


    @Override
    public String summaryHelpText() {
        return "Long integer in the range [1 ... &#8734;]";
    }

    @Override
    public void validate(Object value, ValidationHandler vh) throws Throwable {
        try {
            // Called only for its exception; a null value passes, since value returns null without
            // throwing.
            value(value);
            vh.valid(value);
        } catch (Throwable t) {
            vh.invalid(value, "Expected long integer in the range [1 ... &#8734;], found: " + value.toString());
        }
    }

    @Override
    public Object value(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof AssetId) {
            return value;
        }
        // longValue truncates, so 3.9 becomes asset id 3, and 0.5 becomes 0, which checkId
        // rejects.
        if (value instanceof Number) {
            return new AssetId(checkId(((Number) value).longValue()));
        }
        // "42" parses, while "abc" or " 42" throw NumberFormatException, which validate turns into
        // an invalid report.
        return new AssetId(checkId(Long.parseLong(value.toString())));
    }

    private static long checkId(long id) {
        if (id < 1) {
            throw new IllegalArgumentException("Expected long integer in the range [1 ... &#8734;], found: " + id);
        }
        return id;
    }

    @Override
    public List<Operator> operators() {
        return OPERATORS;
    }

}
