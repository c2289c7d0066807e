/*
 * Rectangle geometry data type that accepts every value, writes no restrictions and has null
 * operators. Its only distinct behaviour is its fixed help text and the way it formats values for
 * the server.
 */
package arc.mf.dtype;

import arc.mf.expr.Operator;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

public class GeoRectangleType extends DataType {

    public static final String TYPE_NAME = "geo-rectangle";

    public GeoRectangleType() {
        super(TYPE_NAME);
    }

    public GeoRectangleType(XmlDoc.Element xe) throws Throwable {
        super(TYPE_NAME);
    }

    @Override
    public String summaryHelpText() {
        return "Rectangle geometry";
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

    @Override
    public String formatForServer(Object o) {
        // The word "rectangle" is prefixed directly to the value's string form with no separator;
        // a null o throws NullPointerException.
        return "rectangle" + o.toString();
    }

}
