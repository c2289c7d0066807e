/*
 * Data type for e-mail address strings, allowing only equality and inequality operators in
 * expressions. validate() passes the value's string form to checkIsValid, which reports the
 * outcome to the handler and also returns it as a boolean.
 */
package arc.mf.dtype;

import arc.mf.expr.Operator;
import arc.mf.expr.StandardOperators;
import arc.utils.ListUtil;
import arc.xml.XmlDoc;

import java.util.List;

public class EmailAddressType extends DataType {

    public static final String TYPE_NAME = "email-address";
    public static final EmailAddressType DEFAULT = new EmailAddressType();
    public static final List<Operator> OPERATORS = ListUtil.list(new Operator[]{StandardOperators.EQUALS,
            StandardOperators.NOT_EQUALS});

    public EmailAddressType() {
        super(TYPE_NAME);
    }

    /**
     * The XML element is not read; this type has no restrictions to restore.
     */
    public EmailAddressType(XmlDoc.Element xe) throws Throwable {
        super(TYPE_NAME);
    }

    @Override
    public void validate(Object v, ValidationHandler vh) throws Throwable {
        checkIsValid(v.toString(), vh);
    }

    public static boolean checkIsValid(String address, ValidationHandler vh) throws Throwable {

        // Find the "@"
        int idx = address.indexOf('@');
        if (idx == -1) {
            vh.invalid(address, "Expected e-mail address. Found: " + address);
            return false;
        }

        // @ can't be at end of string
        if (idx + 1 == address.length()) {
            vh.invalid(address, "Expected e-mail address. Found: " + address);
            return false;
        }

        // Must be a domain. Find the first '.' in the domain part
        String dn = address.substring(idx + 1);

        int dotIdx = dn.indexOf(".");
        if (dotIdx == -1 || dotIdx == 0 || (dotIdx + 1) == dn.length()) {
            vh.invalid(address, "Expected e-mail address. Found: " + address);
            return false;
        }

        vh.valid(address);
        return true;

    }

    @Override
    public List<Operator> operators() {
        return OPERATORS;
    }
}
