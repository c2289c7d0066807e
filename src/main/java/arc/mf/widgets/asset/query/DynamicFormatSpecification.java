/*
 * Describes how the cells of a child table under one summary value are fetched and drawn. Each
 * cell field has a name and an xpath, and the fields are kept by name. A CellFormatter receives
 * the parent value's text and the cell values collected for one asset.
 */
package arc.mf.widgets.asset.query;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.Node;

public class DynamicFormatSpecification {
    public static class CellFormatSpecification {
       private String _xpath;
       private String _name;
       
       public CellFormatSpecification(String name, String xpath) {
           _xpath = xpath;
           _name = name;
       }
       
       public String xpath() {
           return _xpath;
       }
       
       public String name() {
           return _name;
       }
    }
    
    private Map<String,CellFormatSpecification> _fields;
    
    private CellFormatter _formatter;
    
    public DynamicFormatSpecification(CellFormatter formatter) {
        this(formatter,null);
    }
    
    /**
     * A null list leaves the value with no fields; when names repeat, the later field replaces the
     * earlier one.
     */
    public DynamicFormatSpecification(CellFormatter formatter, List<CellFormatSpecification> fields) {
        _formatter = formatter;
        if (fields == null) {
            return;
        }
        _fields = new HashMap<String,CellFormatSpecification>(fields.size());
        for (CellFormatSpecification c : fields) {
            _fields.put(c.name(), c);
        }
    }
    
    /**
     * A second field with the same name replaces the first.
     */
    public void addCellFormatSpec(String name, String xpath) {
        
        if (_fields == null) {
            _fields = new HashMap<String,CellFormatSpecification>();
        }
        _fields.put(name, new CellFormatSpecification(name, xpath));
    }
    
    /**
     * Null when no field was ever added; otherwise a live view of the map's values.
     */
    public Collection<CellFormatSpecification> fields() {
        if (_fields == null) {
            return null;
        }
        return _fields.values();
    }

    public CellFormatter formatter() {
        return _formatter;
    }

  
    
    
    /**
     * Gets the parent value as a string and every cell collected for that asset, each with its
     * field name and value.
     */
    public interface CellFormatter {
        Node format( String data,
                     Collection<DynamicWidgetFormatter.CellFormat> formats);   
    }
   
}
