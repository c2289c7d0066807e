/*
 * Boolean data type whose Format chooses the text written for true and false. Parsing does not
 * depend on the format. booleanValue accepts 1/0, yes/no and true/false, with the words matched in
 * any case. value converts strings through booleanValue, and validate reports any parse failure as
 * invalid.
 */
package arc.mf.dtype;

import arc.mf.expr.Operator;
import arc.mf.expr.StandardOperators;
import arc.utils.ListUtil;
import arc.xml.XmlDoc;

import java.util.List;

public class BooleanType extends DataType {

    public static final String TYPE_NAME = "boolean";

    public static final List<Operator> OPERATORS = ListUtil.list(StandardOperators.EQUALS);

    public static enum Format {
        /**
         * The default branch cannot be reached with these three constants and gives the same text
         * as TRUE_FALSE.
         */
        TRUE_FALSE, YES_NO,ONE_ZERO;

        public String stringValue(boolean v) {
            switch (this) {
                case TRUE_FALSE:
                    if (v) {
                        return "true";
                    } else {
                        return "false";
                    }
                case YES_NO:
                    if (v) {
                        return "yes";
                    } else {

                        return "no";
                    }
                case ONE_ZERO:
                    if (v) {
                        return "1";
                    } else {
                        return "0";
                    }
                default:
                    if (v) {
                        return "true";
                    } else {
                        return "false";
                    }
            }
        }
    }

    public static final BooleanType DEFAULT_TRUE_FALSE = new BooleanType(Format.TRUE_FALSE);
    public static final BooleanType DEFAULT_YES_NO = new BooleanType(Format.YES_NO);
    public static final BooleanType DEFAULT_ONE_ZERO = new BooleanType(Format.ONE_ZERO);

    private Format _format;

    public BooleanType() {
        this(Format.TRUE_FALSE);
    }


    public BooleanType(Format format) {
        super(TYPE_NAME);
        _format = format;
    }


    public BooleanType(XmlDoc.Element xe) {
        super(TYPE_NAME);

        // Always TRUE_FALSE; nothing is read from the element.
        _format = Format.TRUE_FALSE;

    }


    public Format format() {
        return _format;
    }


    public static String stringValue(boolean v, Format format) {
        return format.stringValue(v);
    }


	@Override
	public void validate(Object v, ValidationHandler vh) throws Throwable {

		try {
			// Called only for its exception; the parsed result is discarded and the original v is
			// reported. A null v passes, since value returns null.
			value(v);
			(vh).valid(v);
		} catch (Throwable t) {
			(vh).invalid(v, "Expected boolean value of the form [0,1,no,yes,true,false]. Found: " + v.toString());
		}

	}

	@Override
	public Object value(Object v) throws Throwable {
		if (v == null) {
			return null;
		}
		if (v instanceof Boolean) {
			return v;
		}
		// Any non-Boolean value is parsed from its toString, so the Integer 1 becomes true and the
		// String "No" becomes false.
		return new Boolean(booleanValue(v.toString()));
	}


	public static boolean booleanValue(String v) throws Throwable {
		return booleanValue(v, false);
	}


	public static boolean booleanValue(String v, boolean defaultValue) throws Throwable {

		// Only null takes the default value.
		if (v == null) {
            return defaultValue;
        }
		// "1" and "0" must match exactly, while "YES" and "No" match in any case; " 1" with a
		// leading space throws.
		if (v.equals("1") || v.equalsIgnoreCase("yes")) {
            return true;
        } else if (v.equals("0") || v.equalsIgnoreCase("no")) {
            return false;
        } else {
            // "true" and "false" match in any case. Any other string, including "2" and "",
            // is not a boolean value.
            if (v.equalsIgnoreCase("true")) {
                return true;
            } else if (v.equalsIgnoreCase("false")) {
                return false;
            }
            throw new Exception("Invalid boolean value: " + v);
        }
	}

	@Override
    public List<Operator> operators() {
        return OPERATORS;
    }

}
