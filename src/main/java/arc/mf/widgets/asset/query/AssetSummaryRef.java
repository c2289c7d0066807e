/*
 * Holds one asset's summary row, built from a server reply element whose child elements are tagged
 * with integer keys that index into an AssetSummarySpecification. Keys below the specification's
 * size become named values, and repeated keys collect into a list. Higher keys are child-table
 * cells: the specification maps them back to their parent value, and they are added as cell
 * formats to that value's dynamic formatter. Callers then read values by index or by name, either
 * raw or rendered into a JavaFX node.
 */
package arc.mf.widgets.asset.query;

import arc.gui.jfx.widget.format.WidgetFormatter;
import arc.mf.client.ServerRoute;
import arc.mf.model.asset.AssetId;
import arc.mf.model.asset.AssetRef;
import arc.mf.widgets.asset.AssetProperty;
import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.Node;

public class AssetSummaryRef extends AssetRef {

    private Map<Integer,NameAndValue> _values; // Index of values pulled from the server
    /**
     * Finds a parent value's entry from its specification value when a table cell for it is read
     * later.
     */
    private Map<AssetSummarySpecification.Value,NameAndValue> _valueMap;

   

    /**
     * A single summary value as received. It holds a String until a second value arrives for the
     * same key, and a list from then on.
     */
    public static class Value {
        private Object _v;
        private AssetSummarySpecification.Value _sv;
        
        public Value(String v, AssetSummarySpecification.Value sv) {
            _v = v;
            _sv = sv;
        }
        
        /**
         * On the first extra value, the existing String is moved into a new list. For example, "a"
         * and then addValue("b") gives ["a","b"], and a further "c" is simply appended.
         */
        public void addValue(String v) {
           if (_v instanceof String) {
               Object cv = _v;
               _v = new ArrayList<Object>();
               ((List<Object>)_v).add(cv);
           }
           ((List<Object>)_v).add(v);
        }
        
        /**
         * Formats through the specification value, and the given formatter overrides the
         * specification's own one when it is not null.
         */
        public Node value(WidgetFormatter wf) {
            return _sv.value(_v, wf);  // may return null ...
        }
        
        public Object rawValue() {
            return _v;
        }

        public DynamicFormatSpecification dynamicFormat() {
            return _sv.dynamicFormat();
        }
    }

    /**
     * Class to hold values (name and value) from summary.
     */
    private static class NameAndValue {
        private String _name;
        private Value _value;
        private DynamicWidgetFormatter _format;
        
        public NameAndValue(String name, Value value) {
            _name = name;
            _value = value;
            _format = DynamicWidgetFormatter.make(value.dynamicFormat());   
        }

        public String name() {
            return _name;
        }

        public void addValue(String v) {
           _value.addValue(v);
        }
        
        /**
         * With no dynamic format, the specification value's own formatter is used. Otherwise the
         * cells collected for this asset are rendered through the dynamic formatter.
         */
        public Object value() {
            
            if (_format == null) {
                return _value.value(null);
            }
            return _value.value(new WidgetFormatter() {

                @Override
                public Node format(Object context, Object data) {
                    return _format.format(context, data);                   
                }});
            
        }
        
        public Object rawValue() {
            return _value.rawValue();
        }

        /**
         * Cells are dropped when the value has no dynamic format.
         */
        public void addCellFormat(DynamicFormatSpecification.CellFormatSpecification cf, String value) {
           if (_format == null) {
               return;
           }
           _format.addFormat(cf, value);   
        }

      
    }
    protected AssetSummaryRef(XmlDoc.Element xe,AssetSummarySpecification s) throws Throwable {
        // The route, id and version come from the element's @proute, @id and @version attributes,
        // with the version defaulting to 0.
        super(new ServerRoute(xe.value("@proute")),AssetId.id(xe.value("@id")).id(),xe.intValue("@version",0));
        
        int n = s.size();
        
        List<XmlDoc.Element> es = xe.elements();
        if (es != null) {
            if (es.size() > 0) {
                _values = new HashMap<Integer,NameAndValue>(n);
                _valueMap = new HashMap<AssetSummarySpecification.Value,NameAndValue>(n); 
                for (XmlDoc.Element e : es) {
                    // Each child element's @key is its index; elements with no text are skipped.
                    int i = e.intValue("@key");
                    String value = e.value();
                    if (value == null) continue;
                    
                    // Keys below the specification size are top-level values. A repeated key adds
                    // to the same entry rather than replacing it.
                    if (i < n) {
                        AssetSummarySpecification.Value sv = s.value(i);
                        
                        NameAndValue nav = _values.get(i);         
                        if (nav == null) {
                            nav = new NameAndValue(sv.name(),new Value(value, sv));
                            _values.put(i, nav);
                        } else {
                            nav.addValue(value);
                        }
                        _valueMap.put(sv, nav); 
                    } else {   // this is now a cell in a table ... get the field format etc and add
                    
                        // Higher keys are table cells. They are mapped to their parent only if the
                        // specification's addXPathArguments was called without names, and only
                        // after that parent's own value was read earlier in the element list.
                        AssetSummarySpecification.Value sv = s.formattedField(i);
                        NameAndValue nav = _valueMap.get(sv);   // May be null
                       
                        if (nav != null) {
                            DynamicFormatSpecification.CellFormatSpecification cf = sv.fieldFormat(i);
                            nav.addCellFormat(cf, value);
                        }
                    }
                    
                }
                
            } else {
                _values = null;
            }
        }
    }

    /**
     * Returns the highest key plus one, not the number of entries. For keys {0,3} it returns 4,
     * and nameOf(1) then returns null.
     */
    public int size() {
        if (_values == null) {
            return 0;
        }
        if (_values.keySet().size() == 0) {
            return 0;
        }
        
        int size = 0;
        for (Integer i : _values.keySet()) {
            size = i > size ? i : size;
        }
        
        // count + 1 so all names are included
        return size + 1; 
    }
    
    public String nameOf(int i) {
        if (_values == null) {
            return null;
        }
        NameAndValue nav = _values.get(i);
        if (nav == null) {
            return null;
        }
        return nav.name();
        
    }
    
    public Object valueOf (int i) {
        if (_values == null) {
            return null;
        }
        NameAndValue nav = _values.get(i);
        if (nav == null) {
            return null;
        }
        return nav.value();        
    }
    
    
    public Object rawValue(int i) {
        if (_values == null) {
            return null;
        }
        NameAndValue nav = _values.get(i);
        if (nav == null) {
            return null;
        }
        return nav.rawValue();        
    }
    
    /**
     * Linear search by name over a hash map, so when two values share a name, which one is
     * returned is not defined.
     */
    public Object valueOf (String name) {
        if (_values == null) {
            return null;
        }
        
        for (NameAndValue nav : _values.values()) {
            if (nav.name().equals(name)) {
                return nav.value();
            }
        }
        return null;
 
        
    }
    
    public Object rawValueOf(String name) {
        if (_values == null) {
            return null;
        }
        for (NameAndValue nav : _values.values()) {
            if (nav.name().equals(name)) {
                return nav.rawValue();
            }
        }
        return null;
        
    }
    
    public Object rawValueOf(AssetProperty p) {
       return rawValueOf(p.name());
    }
    
    /**
     * Passes the formatted value for the property's name to the property's own format method.
     */
    public Node valueOf(AssetProperty p) {
        return p.format(valueOf(p.name()));
    }

}
