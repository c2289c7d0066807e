/*
 * Defines a user data type that supports only equality and inequality operators and carries no
 * restrictions.
 */
package arc.mf.dtype;

import arc.mf.expr.Operator;
import arc.mf.expr.StandardOperators;
import arc.utils.ListUtil;
import arc.xml.XmlDoc;

import java.util.List;

public class UserType extends DataType {

    public static final UserType DEFAULT = new UserType();

    public static final String TYPE_NAME = "user";

    public final static List<Operator> OPERATORS = ListUtil.list(
            StandardOperators.EQUALS, StandardOperators.NOT_EQUALS);

    public UserType() {
        super(TYPE_NAME);
    }

    public UserType(XmlDoc.Element xe) {
        super(TYPE_NAME);
    }

    /**
     * Calls neither handler method, so no validity result is reported for any value.
     */
    @Override
    public void validate(Object value, ValidationHandler vh) {

    }

    @Override
    public List<Operator> operators() {
        return OPERATORS;
    }

}
