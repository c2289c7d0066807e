/*
 * Data type for a fixed string held by the type itself. validate accepts every value, and only
 * equality and inequality operators are offered. The constant comes from a constructor, the
 * setter, or the "value" child of an XML definition.
 */
package arc.mf.dtype;

import arc.mf.expr.Operator;
import arc.mf.expr.StandardOperators;
import arc.utils.ListUtil;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

public class InvisibleConstantType extends DataType {

    public static final String TYPE_NAME = "constant.invisible";
    public static final InvisibleConstantType DEFAULT = new InvisibleConstantType();
    public static final List<Operator> OPERATORS = ListUtil.list(StandardOperators.EQUALS, StandardOperators.NOT_EQUALS);

    private String _constValue = null;

    public InvisibleConstantType() {
        this((String) null);
    }

    public InvisibleConstantType(String value) {
        super(TYPE_NAME);
        _constValue = value;
    }

    public InvisibleConstantType(XmlDoc.Element xe) throws Throwable {
        super(TYPE_NAME);
        _constValue = xe.value(xpath(name(), "value"));
    }

    public String constValue() {
        return _constValue;
    }

    public void setConstValue(String value) {
        _constValue = value;
        markModified();
    }

    @Override
    public String summaryHelpText() {
        return null;
    }

    @Override
    public void validate(Object v, ValidationHandler vh) throws Throwable {
        vh.valid(v);
    }

    @Override
    public void saveRestrictions(XmlWriter w) throws Throwable {
        // A restriction element is always written, even without a constant, in which case it has
        // no value child.
        w.push("restriction", new String[] { "base", TYPE_NAME });
        if (_constValue != null) {
            w.add("value", _constValue);
        }
        w.pop();
    }

    @Override
    public List<Operator> operators() {
        return OPERATORS;
    }

}
