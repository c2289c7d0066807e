/*
 * Longitude data type that places no limits on its values: validate passes everything and
 * saveRestrictions writes nothing. Both the help text and the operator list are null, and the XML
 * element given to the constructor is ignored.
 */
package arc.mf.dtype;

import arc.mf.expr.Operator;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

public class GeoLongitudeType extends DataType {

    public static final String TYPE_NAME = "longitude";

    public GeoLongitudeType() {
        super(TYPE_NAME);
    }

    public GeoLongitudeType(XmlDoc.Element xe) throws Throwable {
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
    public void saveRestrictions(XmlWriter w) {

    }

    @Override
    public List<Operator> operators() {
        return null;
    }

}
