/*
 * Defines an ordered list of summary values to fetch for each asset, each with a name, xpath,
 * optional entity, type and formatters. The declare methods append values and return their index.
 * That index becomes the "ekey" that addXPathArguments writes for each xpath, so AssetSummaryRef
 * can map the reply back to its values. When keys are used, addXPathArguments also adds xpaths for
 * child-table cells after the declared values and records which parent each extra key belongs to.
 * formattedField and Value.fieldFormat read that record back, so results must be parsed after the
 * arguments were written.
 */
package arc.mf.widgets.asset.query;

import arc.exception.ThrowableUtil;
import arc.gui.jfx.format.InvalidValueFormatter;
import arc.gui.jfx.widget.format.SummaryFormat;
import arc.gui.jfx.widget.format.WidgetFormatter;
import arc.mf.dtype.DataType;
import arc.mf.dtype.StringType;
import arc.mf.dtype.TextType;
import arc.mf.widgets.asset.AssetProperty;
import arc.utils.ListUtil;
import arc.xml.XmlWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.control.Label;

public class AssetSummarySpecification {
    public static final int MIN_TEXT_WIDTH = 200;
    private  List<Value> _values;
    /**
     * Extra cell key to parent value; rebuilt on each keyed call of addXPathArguments and null
     * before one.
     */
    private Map<Integer,Value> _formatMap;// map field index to parent

    public AssetSummarySpecification() {
        _values = new ArrayList<Value>();
    }

    /**
     * Copies each value into a new Value, so the two specifications share no Value objects. The
     * cell key map is not copied.
     */
    public AssetSummarySpecification(AssetSummarySpecification other) {
        this();
        for (Value v : other._values) {
            _values.add(new Value(v));
        }
    }
    private AssetSummarySpecification(List<Value> values) {
        _values = values;
    }
    public AssetSummarySpecification duplicate() {
        return new AssetSummarySpecification(ListUtil.duplicate(_values));        
    }
    /**
     * Skips null specifications and copies the values of the others in order into one new
     * specification.
     */
    public static AssetSummarySpecification combine(AssetSummarySpecification ...specs) {
        AssetSummarySpecification r = new AssetSummarySpecification();
        for (AssetSummarySpecification spec : specs) {
            if (spec != null) {
                for (Value v : spec.values()) {
                    r.add(new Value(v));
                }
            }
        }
        return r;
    }

    public static class Value {
        private String _entityName;  // may be null. In which case same entity as base ...
        private String _name;
        private String _xpath;
        private String _description;
        private DataType _type;
        private WidgetFormatter _formatter;  // formatter to apply to value
        /**
         * -1 means no minimum width; every value created through declare gets -1.
         */
        private int _minTextWidth = -1;
        DynamicFormatSpecification _dynamicFormatSpec; // formatter for sub-fields (cells in table)
        private Map<Integer, DynamicFormatSpecification.CellFormatSpecification> _formatMap;    // formats for sub-fields (cells in table)
        private SummaryFormat sf;

        /**
         * The copy carries the entity name, dynamic format and cell formats. A copy's
         * xpathArg matches the original's.
         */
        public Value(Value v) {
            _entityName = v._entityName;
            _dynamicFormatSpec = v._dynamicFormatSpec;
            if (v._formatMap != null) {
                // Copies the map, so cell formats later added to the copy do not show up in the
                // original's map.
                _formatMap = new HashMap<Integer,DynamicFormatSpecification.CellFormatSpecification>(v._formatMap);
            }
            _name = v._name;
            _xpath = v._xpath;
            _description = v._description;
            _type = v._type;
            _formatter = v._formatter;
            _minTextWidth = v._minTextWidth;
        }
        
        public Value(final String entityName,
                final String name, final DataType type, final String xpath, final String description, 
                final int minTextWidth, final WidgetFormatter formatter,
                final DynamicFormatSpecification df) {
            _entityName = entityName;
            _name = name;
            _type = type;
            _xpath = xpath;
            _description = description;
            _formatter = formatter;
            _minTextWidth = minTextWidth;
            _dynamicFormatSpec = df;
        }
        
        public void addFieldFormat(int i, DynamicFormatSpecification.CellFormatSpecification f) {
            if (_formatMap == null) {
                _formatMap = new HashMap<Integer,DynamicFormatSpecification.CellFormatSpecification>();
            }
            _formatMap.put(i,f);    
        }
        
        public DynamicFormatSpecification.CellFormatSpecification fieldFormat(int i) {
            if (_formatMap == null) {
                return null;
            }
            return _formatMap.get(i);
        }

        public String name() {
            return _name;
        }

        public DataType type() {
            return _type;
        }

        public String xpath() {
            return _xpath;
        }

        /**
         * With entity "e" and xpath "meta/a", the result is entity('e').xvalue('meta/a'); without
         * an entity, the plain xpath is used.
         */
        public String xpathArg() {
            if (_entityName == null) {
                return _xpath;
            }
            return "entity('" + _entityName + "').xvalue('" + _xpath + "')";
        }


        public String description() {
            return _description;
        }
        
        public WidgetFormatter formatter() {
            return _formatter;
        }


        /**
         * Renders a raw value: the given formatter takes the place of the value's own formatter. A
         * null value goes to the formatter, or gives null if there is none. With no type, the
         * value is shown as a label or passed to the formatter unconverted.
         */
        public Node value(Object value, WidgetFormatter df) {
            
           
            WidgetFormatter formatter = (df==null ? _formatter : df);
            
            try {

                if (value == null) {
                    if (formatter == null) return null;
                    return formatter.format(this,null);
                } 
                if (_type == null) {
                    if (formatter == null) return new Label(value.toString());
                    return formatter.format(this,value);
                }
                // Convert to a typed object (may throw error)
                Object o = null;
                Throwable error = null;
                try {
                    // When there is a type, the value is converted first; a conversion failure is
                    // shown with the invalid-value formatter and the error's message.
                    o = _type.value(value);
                } catch (Throwable t) {
                    error = t;
                }
                Node w;
                if (error == null) {
                    if (formatter == null) {
                        // Without a formatter the label shows the raw value's text, not the
                        // converted object.
                        w =  new Label(value.toString());
                    } else {
                        w =  formatter.format(this,o);
                    }
                } else {
                    w =  InvalidValueFormatter.INSTANCE.transform(null,value,error.getMessage());
                }
                
                return w;
            } catch (Throwable t) {
                // Errors from formatters are rethrown unchecked; the return after it only
                // satisfies the compiler.
                ThrowableUtil.rethrowAsUnchecked(t);
                return null;
            }
        }

        /**
         * For text or string types holding a String longer than 14 characters, this gives
         * MIN_TEXT_WIDTH. A 15-character string gives 200, and shorter strings or other types give
         * -1.
         */
        private int minWidth(DataType type, Object o) {
            if (_minTextWidth == -1) {
                return -1;
            } else{
                if (type instanceof TextType) {
                    if (o instanceof String) {
                        String s = (String) o;
                        if (s.length() > 14) {
                            return MIN_TEXT_WIDTH;
                        }
                    }
                    
                    return -1;
                } 
                if (type instanceof StringType) {
                    if (o instanceof String) {
                        String s = (String) o;
                        if (s.length() > 14) {
                            return MIN_TEXT_WIDTH;
                        }
                    }
                }
            }
            return -1;
        }

        public DynamicFormatSpecification dynamicFormat() {
            return _dynamicFormatSpec;
        }

    }

        
   
    public int declare(AssetProperty p) {
        return declare(p.name(), p.type(), p.xpath(), p.description(),  
                p.formatter(),p.dynamicFormatter());
    }

    public int declare(String name, String xpath) {
        return declare(name, null, xpath, null,  null, null);
    }

    public int declare(String name, String xpath, String description) {
        return declare(name, null, xpath, description,  null, null);
    }


    public int declare(String name, DataType type, String xpath, String description,
             WidgetFormatter formatter) {
        return declare(null,name, type, xpath, description, formatter, null);
    }

    public int declare(String name, DataType type, String xpath, String description,
             WidgetFormatter formatter, DynamicFormatSpecification df) {
        return declare(null,name, type, xpath, description, formatter, df);
    }
    
    public int declare(String entityName, String name, DataType type, String xpath, String description,
            WidgetFormatter formatter, DynamicFormatSpecification df) {
        
        _values.add(new Value(entityName,name, type, xpath, description, 
                -1, formatter, df));
        // The returned index is the value's position and its "ekey" in queries; remove and move
        // change the later indices.
        return _values.size() - 1;        
    }

    
    public void declareAll(Collection<AssetProperty> ps) {
        if (ps == null) return;
        for (AssetProperty ap : ps) {
            declare(ap);
        }
    }
    
    public void remove (int i) {
        _values.remove(i);
    }
    
    /**
     * 'to' is the value's index after the move: move(0,3) on [A,B,C,D] gives [B,C,D,A].
     */
    public void move(int from, int to) {
        if (from == to) return;

        Value v = _values.remove(from);
        _values.add(to, v);
    }

    public void clear() {
        _values.clear();
    }

    public int size() {
       return _values.size();
    }

    public Value value(int i) {
       return _values.get(i);
    }

    /**
     * Returns the live list, so changes made through it alter this specification.
     */
    public List<Value> values() {
        return _values;
    }

    public String name(int i) {
       return _values.get(i).name();
    }

    public String description(int i) {
       return _values.get(i).description();
    }

    public DataType type(int i) {
       return _values.get(i).type();
    }

    public String xpathArg(int i) {
       return _values.get(i).xpathArg();
    }

    public String xpath(int i) {
       return _values.get(i).xpath();
    }
    
    public WidgetFormatter formatter(int i) {
       return _values.get(i).formatter();
    }


    public Node value(int i,Object value) throws Throwable {
        return _values.get(i).value(value, null);
     }

    public void addXPathArguments(XmlWriter w, boolean useNames) throws Throwable{
        int n = _values.size();
        for (int i=0;i<n;i++) {
            Value v = _values.get(i);
            // With names, each xpath is tagged by the value's name; otherwise it is tagged by its
            // index.
            if (useNames) {
                w.add("xpath", new String[]{"ename", v.name()}, v.xpathArg());
            } else {
                w.add("xpath", new String[]{"ekey",String.valueOf(i)}, v.xpathArg());
            }
        }     
        // Named requests get no table cell xpaths, and the cell key map is left as it was.
        if (useNames) return;
        
        
        // For any values that are child tables add to query
        int indx = n;
        _formatMap = new HashMap<Integer,Value>();
        
        for (int i=0;i<n;i++) {
            Value v = _values.get(i);
            DynamicFormatSpecification df = v.dynamicFormat();   // Does this have any 'fields' ?
            if (df != null) {
                // Fields come from a hash map, so the order of a value's cell keys is not defined
                // and can differ between calls.
                Collection<DynamicFormatSpecification.CellFormatSpecification> fs = df.fields();  // These are fields,i.e. child table cell values
                if (fs != null) {
                    for (DynamicFormatSpecification.CellFormatSpecification f : fs) {
                        w.add("xpath", new String[]{"ekey", String.valueOf(indx)}, f.xpath());
                        _formatMap.put(indx,v);
                        // Cell formats are also kept on the Value itself, so AssetSummaryRef can
                        // find one through the parent it gets from formattedField.
                        v.addFieldFormat(indx,f);
                        indx++;
                    }
                }
            }
        }
    }
    
    /**
     * Returns null until a keyed addXPathArguments has run, or for keys that are not cells.
     */
    public Value formattedField(int i) {
        if (_formatMap == null) {
            return null;
        }
        return _formatMap.get(i);
    }
    
    protected void add(Value value) {
        _values.add(value);
        
    }
    
    public boolean isEmpty() {
        return ListUtil.isEmpty(_values);
    }

}
