/*
 * Checks and converts values that are object references. validate passes the value's string form
 * to ObjectIdentifier.parse and reports it valid only if parsing succeeds. value returns
 * ObjectIdentifier instances unchanged and parses anything else. Equals and not-equals are the
 * only operators offered.
 */
package arc.mf.dtype;

import arc.mf.expr.Operator;
import arc.mf.expr.StandardOperators;
import arc.utils.ListUtil;
import arc.xml.XmlDoc;

import java.util.List;

public class ObjectIdType extends DataType {
    
	public static final String TYPE_NAME = "object";
    
    public static final ObjectIdType DEFAULT = new ObjectIdType();
    
    public static final String SEPARATOR = ":";
    
    public static final List<Operator> OPERATORS = ListUtil.list(StandardOperators.EQUALS, StandardOperators.NOT_EQUALS);
    
    private String _ref;
    
	public ObjectIdType() {         
        super(TYPE_NAME);
    }
    
    /**
     * Build the type from XML parsing any restrictions.
     * @param xe
     * @throws Throwable
     */
    public ObjectIdType(XmlDoc.Element xe) throws Throwable {
    	super(TYPE_NAME);
    }
    
    public String summaryHelpText() {
        return "A reference to an object of the form: <object type>:<reference type>:<reference>";
    }
    
    /**
     * A null value is also reported invalid: v.toString() throws inside the try, and the message
     * then reads "Found: null".
     */
    public void validate(Object v, ValidationHandler vh) throws Throwable { 
        try {
        	ObjectIdentifier.parse(v.toString());
            vh.valid(v);
        } catch ( Throwable t ) {
            vh.invalid(v,"Expected object reference. Found: "+v);
        }
    }
    
    public Object value(Object v) {
    	if(v == null) {
    		return null;
    	}
    	if(v instanceof ObjectIdentifier){
    		return v;
    	}
    	try {
			return ObjectIdentifier.parse(v.toString());
		} catch (Throwable t) {
			// A parse failure becomes an unchecked AssertionError rather than a checked exception,
			// so callers that cannot handle an Error should call validate first.
			throw new AssertionError("Not a valid object identifier: " + t.getMessage());
		}
    }
    
    
    
    public List<Operator> operators() {
    	return OPERATORS;
    }
}
