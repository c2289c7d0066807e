/*
 * Keeps a global map from classes to style references and hands out the matching style, optionally
 * falling back to the nearest registered superclass. Registering a class replaces any earlier
 * entry for it. update() rebuilds every mapped style in the shared StyleSet.
 */
package arc.gui.style;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StyleRegistry
{
    private static long _aid = 1;
    
    private static Map<Class,StyleRef> _refs;

    static
    {
        _refs = new HashMap<Class,StyleRef>();
    }
    
    public static Style register(Class c)
    {
        return register(StyleSet.INSTANCE,c);
    }
    
    public static Style register(StyleSet ss,Class c)
    {                    
        Style s = ss.createNewStyle(c);
        StyleRef ref = new StyleRef(s);
        _refs.put(c,ref);
        return s;
    }

   
    
    public static Style register(Class c,List<Style> extendStyles)
    {                     
        Style s = StyleSet.INSTANCE.createNewStyle(c,extendStyles);
        StyleRef ref = new StyleRef(s);
        _refs.put(c,ref);
        return s;
    }
    
    public static StyleRef register(Class klass, StyleDefinition provider)
    {
        StyleRef ref = new StyleRef(klass,provider);
        _refs.put(klass, ref);
        return ref;
    }
    
    public static Style styleFor(Class c)
    {
        return styleFor(c,false);
    }
    
    public static Style styleFor(Class c,boolean orParent)
    {
        StyleRef ref = refFor(c,orParent);
        return ref==null?null:ref.style();
    }
    
    /**
     * Example: with C extends B extends A and only A registered, refFor(C,true) walks up to A. It
     * stores A's reference under B as well and returns it. C itself is not added to the map.
     */
    public static StyleRef refFor(Class c,boolean orParent)
    {
        StyleRef ref = _refs.get(c);
        if(ref==null&&orParent)
        {
            Class superClass = c.getSuperclass();
            if(superClass!=null)
            {
                ref = refFor(superClass,orParent);
                if(ref!=null)
                    _refs.put(superClass, ref);
            }
        }
        return ref;
    }
    
    public static Style register()
    {
        return register("anonymous");
    }
    
    /**
     * Produces names such as anonymous_1 and then anonymous_2; these styles are not put in the
     * map.
     */
    public static Style register(String name)
    {
        return StyleSet.INSTANCE.createNewStyle(name + "_" + _aid++);
    }
    
    /**
     * Calling style() first forces any deferred style to exist, so that style is removed from the
     * set and replaced by a rebuilt one.
     */
    public static void update()
    {
        for(Map.Entry<Class, StyleRef> e : _refs.entrySet())
        {
            StyleRef ref = e.getValue();
            Style oldStyle = ref.style();
            if(oldStyle!=null)
            {
                StyleSet.INSTANCE.remove(oldStyle);
                Style newStyle = ref.update(oldStyle);
                StyleSet.INSTANCE.update(newStyle);
            }
        }
    }
}
