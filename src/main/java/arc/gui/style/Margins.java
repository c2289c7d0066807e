/*
 * Holds four edge margins, any of which may be left unset so that a caller can supply only some
 * sides. An edge counts as unset while its field holds UNSET. The is-set checks, anySet and
 * allTheSame all compare the raw field values. The setters and setAll are the only way to change
 * which edges count as set.
 */
package arc.gui.style;

/*
 * Similar to a java.awt.Insets but can contain unset values
 * for partial use.
 */
public class Margins
{
    /**
     * Double.MIN_VALUE is the smallest positive double, not the most negative one, so zero and
     * negative margins still count as set. Storing this exact value through a setter makes that
     * edge unset again.
     */
    public final static double UNSET = Double.MIN_VALUE;
    
    private double _top;
    private double _bottom;
    private double _left;
    private double _right;
    
    public Margins()
    {
        _top = Double.MIN_VALUE;
        _bottom = Double.MIN_VALUE;
        _left = Double.MIN_VALUE;
        _right = Double.MIN_VALUE;
    }
    
    public Margins(double m)
    {
        _right = m;
        _left = m;
        _bottom = m;
        _top = m;
    }
    
    /**
     * Arguments run top, left, bottom, right, which differs from toString, which prints top,
     * bottom, left, right.
     */
    public Margins(double top,double left,double bottom,double right)
    {
        _top = top;
        _left = left;
        _bottom = bottom;
        _right = right;
    }

    public boolean topIsSet()
    {
        if(_top==Double.MIN_VALUE)
            return false;
        else
            return true;
    }
    
    public double top()
    {
        return _top;
    }

    public void setTop(double top)
    {
        _top = top;
    }

    public boolean leftIsSet()
    {
        if(_left==Double.MIN_VALUE)
            return false;
        else
            return true;
    }
    
    public double left()
    {
        return _left;
    }

    public void setLeft(double left)
    {
        _left = left;
    }

    public boolean bottomIsSet()
    {
        if(_bottom==Double.MIN_VALUE)
            return false;
        else
            return true;
    }

    public double bottom()
    {
        return _bottom;
    }

    public void setBottom(double bottom)
    {
        _bottom = bottom;
    }

    public boolean rightIsSet()
    {
        if(_right==Double.MIN_VALUE)
            return false;
        else
            return true;
    }
    
    public double right()
    {
        return _right;
    }

    public void setRight(double right)
    {
        _right = right;
    }

    public void setAll(double m)
    {
        _right = m;
        _left = m;
        _bottom = m;
        _top = m;        
    }
    
    public boolean anySet()
    {
        if(_left!=Double.MIN_VALUE)
            return true;
        if(_right!=Double.MIN_VALUE)
            return true;
        if(_top!=Double.MIN_VALUE)
            return true;
        if(_bottom!=Double.MIN_VALUE)
            return true;
        
        return false;
    }
    
    /**
     * True when all four fields are equal, and that includes the case where every edge is unset.
     */
    public boolean allTheSame()
    {
        if(_left==_right && _left==_top && _left==_bottom)
            return true;
        return false;
    }
    
    public String toString()
    {
        return "[" + _top + "," + _bottom + "," + _left + "," + _right + "]";
    }

  
}
