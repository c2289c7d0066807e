/*
 * Creates styles and keeps each one it creates in a list until it is removed. Each style gets a
 * CSS class name, either supplied or generated from this set's prefix and a running id. Lookup by
 * name is a linear scan, and revokeFrom asks every listed style to revoke itself from a JavaFX
 * node.
 */
package arc.gui.style;

import arc.utils.ListUtil;
import arc.utils.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;

/*
 * Manages the lifecycle of styles (i.e. creation and deletion).
 */
public class StyleSet
{
    public static StyleSet INSTANCE = new StyleSet();
    
    public final static String DOM_CLASS_PREFIX = "arc_";
    
    private List<Style>    _styles;
    private String          _prefix;
    private int             _id = 1;
    private int             _order = 0;
    
    private static int      _counter = 1;
    
    public StyleSet()
    {
        // The static counter gives each set its own prefix: the first set made uses arc_1 and the
        // next uses arc_2.
        _prefix = DOM_CLASS_PREFIX + (_counter++);
        _styles = new ArrayList<Style>();
    }
    
    protected String cssClassName(Style s)
    {
        String sn = s.name().toString();
        // Example: in set arc_1, the first generated name for a style named my style.x is
        // arc_11_my_style_x. Each call consumes an id, so names within one set differ.
        return _prefix + (_id++) + "_" + sn.replace(" ", "_").replace("$", "_").replace(".","_");
    }
    
    public int generateOrder()
    {
    	return _order++;
    }
    
    public List<Style> styles()
    {
        return _styles;
    }

    public Style createNewStyle(Object name)
    {
        return createNewStyle(name,(List<Style>)null);
    }
    
    public Style createNewStyle(String name,Style style)
    {
        return createNewStyle(name,ListUtil.list(style));
    }
    
    /**
     * Uses the given class name as is and does not consume an id.
     */
    public Style createNewStyle(String name,String className)
    {
        Style s = new Style(this,name);
        _styles.add(s);
        s.setCssClassName(className);
        return s;
    }
    
    public Style createNewStyle(String name,Style style,String className)
    {
        return createNewStyle(name,ListUtil.list(style),className);
    }
        
    public Style createNewStyle(Object name,List<Style> extendStyles)
    {        
        return createNewStyle(name, extendStyles, null);
    }
    
    public Style createNewStyle(Object name,List<Style> extendStyles, String className)
    {
        Style s = new Style(this,name,extendStyles);
        _styles.add(s);
        s.setCssClassName(className==null?cssClassName(s):className);
        return s;
    }

    public Style style(Object name)
    {
        for(Style s : _styles)
        {
            if(ObjectUtil.equals(name, s.name()))
                return s;
        }
        return null;
    }
    
    public void remove(Style s)
    {
    	_styles.remove(s);
    }
    
    public void revokeFrom(Node e) {
    	for(Style s : _styles) {
    		s.revokeFrom(e);
    	}
    }
    
    protected void update(Style s) {
    	
    }
    
}
