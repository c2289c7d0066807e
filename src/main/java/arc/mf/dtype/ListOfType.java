package arc.mf.dtype;

import arc.mf.expr.Operator;
import arc.xml.XmlStringWriter;

import java.util.List;

/**
 * A data type that represents a list of values of another type.
 */
public class ListOfType extends DataType {
    
    public static final String TYPE_NAME = "list";
    
    private DataType _type;
    
    public ListOfType(DataType type) {
        this(TYPE_NAME,type);
    }
    
    protected ListOfType(String ctype, DataType type) {
        super(ctype);
        _type = type;
    }
    
    /**
     * The type that this is a list of.
     * 
     * @return
     */
    public DataType type() {
        return _type;
    }
	
    public String summaryHelpText() {
        return "List of: " + _type.name();
    }
    
    /**
     * Collects the results for each element and reports to the outer
     * handler once all elements have been validated.
     */
    private static class ListValidationHandler implements ValidationHandler {
        /**
         * Counts down once per element and reports to the outer handler once, when the count
         * reaches zero.
         */
        private ValidationHandler _vh;
        private Object _o;
        private int _nb;
        private String _reason;
        
        public ListValidationHandler(ValidationHandler vh, Object o, int nb) {
            _vh = vh;
            _o = o;
            _nb = nb;
            _reason = null;
        }

        public void valid(Object ignore) throws Throwable {
            decNb();
        }
        
        public void invalid(Object ignore, String reason) throws Throwable {
            // Only the first failure reason is kept. Later reasons are dropped, but they still
            // count down.
            if (_reason == null) {
                _reason = reason;
            }
            decNb();
        }
        
        private void decNb() throws Throwable {
            _nb--;
            // Relies on each element reporting exactly once. A missing or repeated report changes
            // when, or whether, the outer handler hears back.
            if (_nb == 0) {
                if (_reason == null) {
                    _vh.valid(_o);
                } else {
                    _vh.invalid(_o, _reason);
                }
            }
        }
    }
    
    /**
     * Check that each element of the list is valid for the element type.
     * @param v
     */
    public void validate(Object v, ValidationHandler vh) throws Throwable {        
        try {
            List l = (List) v;
            // An empty list must be reported here. With a count of zero no element would ever
            // decrement it, and the outer handler would never be called.
            if (l.isEmpty()) {
                vh.valid(v);
                return;
            }
            ListValidationHandler lvh = new ListValidationHandler(vh, l, l.size());
            for (int i = 0; i < l.size(); i++) {
                Object lv = l.get(i);
                _type.validate(lv, lvh);
            }
        } catch (Throwable t) {
            // A value that is not a List fails the cast and ends up here. So does any exception
            // thrown while validating an element.
            vh.invalid(v, "Expected list of values. Found: " + v.toString());
        }
    }
    
    public Object value(Object value) {
        return value;
    }
    
    /**
     * No type specific restrictions.
     */
    public void restrictionDefinition(XmlStringWriter w) {
        
    }
    
    /**
     * List of list does not support any operators because caller needs to 
     * fetch values from inside, so we will not know when it finally gets a
     * simple type.
     */
    public List<Operator> operators() {
        // Null rather than an empty list.
        return null;
    }
}
