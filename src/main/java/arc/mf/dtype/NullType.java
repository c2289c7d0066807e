package arc.mf.dtype;

import arc.mf.expr.Operator;
import arc.xml.XmlDoc;

import java.util.List;

/**
 * A data type that represents nothing.
 */
public class NullType extends DataType {
    public static final String TYPE_NAME = "null";
    public static final NullType DEFAULT = new NullType();

    /**
     * Constructor
     */
    public NullType() {
        super(TYPE_NAME);
    }
      
    /**
     * Build the type from XML parsing any restrictions.
     * @param xe
     */
    public NullType(XmlDoc.Element xe) {
        // No restrictions exist; the element is ignored.
        super(TYPE_NAME);
    }
        
    /**
     * Anything is valid
     */
    public void validate(Object value, ValidationHandler vh) throws Throwable {
        vh.valid(value);
    }
    
    public List<Operator> operators() {
        // No operators are offered for this type.
        return null;
    }
}
