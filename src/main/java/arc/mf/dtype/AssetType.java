/*
 * Data type named "asset" that reports every value as valid, null included, and supports only the
 * equals operator. Its XML constructor reads nothing from the element.
 */
package arc.mf.dtype;

import arc.mf.expr.Operator;
import arc.mf.expr.StandardOperators;
import arc.utils.ListUtil;
import arc.xml.XmlDoc;

import java.util.List;

public class AssetType extends DataType {

    public static final String TYPE_NAME = "asset";

    public static final AssetType DEFAULT = new AssetType();

    public static final List<Operator> OPERATORS = ListUtil.list(StandardOperators.EQUALS);


    public AssetType() {
        super(TYPE_NAME);
    }


    public AssetType(XmlDoc.Element xe) throws Throwable {

		super(TYPE_NAME);

	}


	@Override
	public void validate(Object value, ValidationHandler vh) throws Throwable {

		(vh).valid(value);

	}

	@Override
    public List<Operator> operators() {
        return OPERATORS;
    }

}
