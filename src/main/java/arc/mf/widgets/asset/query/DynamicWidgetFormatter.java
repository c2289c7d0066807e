/*
 * Renders one asset's summary value along with the child-table cells collected for that asset.
 * addFormat appends each cell (field spec plus value) in order, and format passes the data's text
 * and all collected cells to the specification's CellFormatter. AssetSummaryRef creates one of
 * these for each value that has a dynamic format.
 */
package arc.mf.widgets.asset.query;

import arc.gui.jfx.widget.format.WidgetFormatter;

import java.util.ArrayList;
import java.util.Collection;

import javafx.scene.Node;

/*
 * This isn't very healthy when it comes to generics
 * May need some more looking at 
 */
public class DynamicWidgetFormatter<C,T> implements  WidgetFormatter<C,T> {
    
    public static class CellFormat {
        private String _value;
        private DynamicFormatSpecification.CellFormatSpecification _spec;
        
        public CellFormat(DynamicFormatSpecification.CellFormatSpecification spec, String value) {
            _value = value;
            _spec = spec;
        }
        
        public String name() {
            return _spec.name();
        }
        
        public String value() {
            return _value;
        }
    }
    
    private DynamicFormatSpecification _spec; 
    /**
     * Cells for this one formatter instance; duplicates are kept in the order they were added.
     */
    private Collection<CellFormat> _formats = new ArrayList<CellFormat>();
    
    public DynamicWidgetFormatter(final DynamicFormatSpecification spec) {
        _spec = spec;
    }
    public void addFormat(DynamicFormatSpecification.CellFormatSpecification cf, String value) {
        _formats.add(new CellFormat(cf, value));   
    }
    
    

    @Override
    public Node format(C context, T data) {
        return _spec.formatter().format(data.toString(),_formats);
    }
    
    /**
     * Returns null for a value with no dynamic format, which makes NameAndValue fall back to the
     * value's own formatter.
     */
    public static DynamicWidgetFormatter make(DynamicFormatSpecification spec) {
        if (spec == null) {
            return null;
        }
        
        return new DynamicWidgetFormatter(spec);
    }

}
