/*
 * Data type holding one fixed string value. The value is read from the value child of its XML
 * restriction, and saveRestrictions writes it back the same way. Any input validates, and changing
 * the value notifies subscribed listeners.
 */
package arc.mf.dtype;

import arc.mf.expr.Operator;
import arc.mf.expr.StandardOperators;
import arc.utils.ListUtil;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

public class ConstantType extends DataType {

	public static final String TYPE_NAME = "constant";

	public static final ConstantType DEFAULT = new ConstantType();

	public static final List<Operator> OPERATORS = ListUtil.list(StandardOperators.EQUALS, StandardOperators.NOT_EQUALS);

	private String _constValue = null;


    public ConstantType() {
        this((String)null);
    }


	public ConstantType(String value) {

		super(TYPE_NAME);

        _constValue = value;

	}


	public ConstantType(XmlDoc.Element xe) throws Throwable {

		super(TYPE_NAME);

		// Since name() returns "constant", the path read is restriction[@base='constant']/value.
		_constValue = xe.value(xpath(name(), "value"));


	}


	public String constValue() {
		return _constValue;
	}


	public void setConstValue(String value) {
		_constValue = value;
		// Listeners are told after the field is set, so they see the new value.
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
        w.push("restriction", new String[]{"base", "constant"});
        // A null value writes a restriction element holding only its base attribute.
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
