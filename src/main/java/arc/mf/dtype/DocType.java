/*
 * Defines the document data type, which accepts any value its inherited value() conversion accepts
 * and offers no query operators.
 */
package arc.mf.dtype;

import arc.mf.expr.Operator;
import arc.xml.XmlDoc;

import java.util.List;

public class DocType extends DataType {

    public static final String TYPE_NAME = "document";

    public static final DocType DEFAULT = new DocType();

    public DocType() {
        super(TYPE_NAME);
    }

    public DocType(XmlDoc.Element xe) throws Throwable {

        super(TYPE_NAME);
    }

	@Override
	public void validate(final Object v, ValidationHandler vh) throws Throwable {

        try {
            value(v);
            vh.valid(v);
        } catch (Throwable t) {
            vh.invalid(v, "Expected XML document. Found: " + v.toString());
        }
    }

    /**
     * Returns null rather than an empty list, so callers must check for null before iterating.
     */
    @Override
    public List<Operator> operators() {
        return null;
    }

}
