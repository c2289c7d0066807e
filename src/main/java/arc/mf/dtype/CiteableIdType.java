/*
 * Data type for dot-separated numeric identifiers such as 1.2.3. validate accepts null or any
 * string of digit groups joined by single dots. The operators build query clauses on the cid field
 * for an exact match, any descendant or an immediate child. Query values are wrapped in single
 * quotes.
 */
package arc.mf.dtype;

import arc.mf.expr.Operator;
import arc.utils.ListUtil;
import arc.xml.XmlDoc;

import java.util.List;

public class CiteableIdType extends DataType {

    public CiteableIdType() {
        super(TYPE_NAME);
    }


    /**
     * The string argument is not used.
     */
    public CiteableIdType(String value) {
        super(TYPE_NAME);
    }

    public static final String TYPE_NAME = "citeable-id";

    public static final CiteableIdType DEFAULT = new CiteableIdType();

    /**
     * "=" does not override convertToQuery here and so keeps Operator's behaviour; the other two
     * write the clause directly, with the value inside quotes.
     */
    public static final List<Operator> OPERATORS = ListUtil.list(new Operator("=", "Is precisely this identifier"),
            new Operator("starts with", "Has this identifier as a parent - that is, any descendant") {

                @Override
                public String convertToQuery(String path, String value) {
                    return "cid starts with '" + value + "'";
                }
            },
            new Operator("in", "Is an immediate descendant of") {

                @Override
                public String convertToQuery(String path, String value) {
                    return "cid in '" + value + "'";
                }
            });




    public CiteableIdType(XmlDoc.Element xe) throws Throwable {

		super(TYPE_NAME);

	}

	@Override
    public String summaryHelpText() {
        return null;
    }

    @Override
    public void validate(Object v, ValidationHandler vh) throws Throwable {
        try {
            value(v);
            // Example: "1.2.30" matches, while "1..2", ".1", "1." and "a.1" do not and are
            // reported invalid.
            if (v != null && !v.toString().matches("\\d+(\\.\\d+)*")) {
                throw new IllegalArgumentException();
            }
            vh.valid(v);
        } catch (Throwable t) {
            vh.invalid(v, "Expected citeable ID of the form N.N.N.N. Found: " + v.toString());
        }
    }

    @Override
    public List<Operator> operators() {
        return OPERATORS;
    }

    @Override
    public String formatForQuery(Object o){
        if (o == null) {
            return null;
        }
        // Example: 1.2 becomes '1.2'.
        return "'" + o.toString() + "'";
    }

}
