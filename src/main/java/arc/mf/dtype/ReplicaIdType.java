package arc.mf.dtype;

import arc.mf.expr.Operator;
import arc.utils.ListUtil;
import arc.xml.XmlDoc;

import java.util.List;

/**
 * Similar to the ID type, however this one has operators to match source location.
 *
 */
public class ReplicaIdType extends DataType {
    
    public static final String TYPE_NAME = "replica-id";

    /**
     * Default instance.
     */
    public static final ReplicaIdType DEFAULT = new ReplicaIdType();
    
    /**
     * "=" keeps the Operator's default query conversion. "from" builds its own, so the value 5
     * gives "rid in '5'".
     */
    public static final List<Operator> OPERATORS = ListUtil.list(
            new Operator("=", "Is precisely this identifier"),
            new Operator("from", "Originates from this server (id)") {
                public String convertToQuery(String path, String value) {
                    return "rid in '" + value + "'";
                }
            }
    );
    
    public ReplicaIdType() {
        super(TYPE_NAME);
    }    
	
    public ReplicaIdType(String value) {
        super(TYPE_NAME);
    }    
 
    /**
     * Build the type from XML parsing the restrictions.
     * @param xe
     * @throws Throwable
     */
    public ReplicaIdType(XmlDoc.Element xe) throws Throwable {
        super(TYPE_NAME);
    }
   
    public String summaryHelpText() {
        // No help text for this type.
        return null;
    }
    
    /**
     * Check for a valid value.
     * @param v
     */
    public void validate(Object v, ValidationHandler vh) throws Throwable {
        try {
            // The converted value is discarded; only a throw marks the value invalid.
            value(v);
            vh.valid(v);
        } catch ( Throwable t ) {
            vh.invalid(v,"Expected citeable ID of the form N.N Found: "+v.toString());
        }
    }
    
    public List<Operator> operators() {
        return OPERATORS;
    }
    
    public String formatForQuery(Object value) {
        if(value == null) {
            return null;
        }
        // Wraps the value in single quotes, so 1.2 becomes '1.2'.
        return "'" + value.toString() + "'";
    }
    

}
