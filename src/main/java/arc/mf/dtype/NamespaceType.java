package arc.mf.dtype;

import arc.mf.expr.Operator;
import arc.mf.expr.StandardOperators;
import arc.utils.ListUtil;
import arc.xml.XmlDoc;

import java.util.List;

/**
 * A data type that represents a namespace.
 */
public class NamespaceType extends DataType {
    public static final String TYPE_NAME = "namespace";
    public static final NamespaceType DEFAULT = new NamespaceType();
    /**
     * Namespaces only support equality.
     */
    public static final List<Operator> OPERATORS = ListUtil.list(StandardOperators.EQUALS);
           
    /**
     * Constructor
     */
    public NamespaceType () {
        super(TYPE_NAME);
    }
        
    /**
     * Build the type from XML parsing the restrictions.
     * @param xe
     * @throws Throwable
     */
    public NamespaceType (XmlDoc.Element xe) throws Throwable {
        // No restrictions are read; the element is ignored.
        super(TYPE_NAME);
    }
        
    /**
     * Check for a valid value. Anything is valid.
     * @param v
     */
    public void validate(Object v, ValidationHandler vh) throws Throwable {
        vh.valid(v);
    }
    
    public List<Operator> operators() {
        return OPERATORS;
    }
}
