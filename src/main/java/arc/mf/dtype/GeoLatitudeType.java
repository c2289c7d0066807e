/*
 * Latitude data type with no restrictions: validate accepts every value, no restriction XML is
 * written, there is no help text and operators returns null. The XML constructor reads nothing
 * from its element.
 */
package arc.mf.dtype;

import arc.mf.expr.Operator;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

public class GeoLatitudeType extends DataType {

    public static final String TYPE_NAME = "latitude";

    public GeoLatitudeType() {
        super(TYPE_NAME);
    }

    public GeoLatitudeType(XmlDoc.Element xe) throws Throwable {
        super(TYPE_NAME);
    }

    @Override
    public String summaryHelpText() {
        return null;
    }

    @Override
    public void validate(Object value, ValidationHandler vh) throws Throwable {
        vh.valid(value);
    }

    @Override
    public void saveRestrictions(XmlWriter w) throws Throwable {

    }

    @Override
    public List<Operator> operators() {
        return null;
    }

}
