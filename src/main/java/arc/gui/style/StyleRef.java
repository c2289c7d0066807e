/*
 * Points to a style that is either given up front or built lazily in the shared StyleSet from a
 * class and a StyleDefinition.
 */
package arc.gui.style;

public class StyleRef
{
    private Class _c;
    private StyleDefinition _p;
    private Style           _s;
    
    public StyleRef(Class c,StyleDefinition p)
    {
        _c = c;
        _p = p;
    }
    
    public StyleRef(Style s)
    {
        _s = s;
    }
    
    public Style style()
    {
        if(_s==null)
        {
            _s = StyleSet.INSTANCE.createNewStyle(_c);
            _p.define(_s);
        }
        return _s;
    }
    
    public Style update()
    {
        return update(style());
    }
    
    /**
     * Rebuilds only when a definition exists. It reuses the old style's super styles and CSS class
     * name so that nodes keep the same class. Without a definition it returns the current style
     * unchanged.
     */
    public Style update(Style oldStyle)
    {
        if(_p!=null)
        {
            _s = StyleSet.INSTANCE.createNewStyle(_c,oldStyle.superStyles(),oldStyle.cssClassName());
            _p.define(_s);
        }
        return _s;
    }
    
    public Class klass()
    {
        return _c;
    }
}
