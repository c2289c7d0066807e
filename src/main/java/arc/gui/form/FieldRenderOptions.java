/*
 * Holds sizing, style and free-form options that are read when a field is drawn. Widths and
 * heights are stored as Dimension objects: an int gives a FixedDimension and a double gives a
 * NormalizedDimension, so setWidth(200) and setWidth(1.0) mean different things. Options live in a
 * map keyed by any object, created on first use, and booleanValue converts stored values when they
 * are read.
 */
package arc.gui.form;

import arc.gui.jfx.dimension.Dimension;
import arc.gui.jfx.dimension.FixedDimension;
import arc.gui.jfx.dimension.NormalizedDimension;
import arc.gui.style.Style;
import arc.mf.dtype.BooleanType;

import java.util.HashMap;

public class FieldRenderOptions {

    private Dimension _width;
    private Dimension _height;
    /**
     * Integer.MAX_VALUE serves as the limit until setMaxWidth or setMaxHeight is called.
     */
    private int _maxWidth = Integer.MAX_VALUE;
    private int _maxHeight = Integer.MAX_VALUE;
    private Style _style;
    private HashMap<Object, Object> _options;

    public Dimension width() {
        return _width;
    }

    /**
     * Overload resolution picks this setter for integer arguments. The dimension setters return
     * this for chaining, but setMaxWidth and setMaxHeight return nothing.
     */
    public FieldRenderOptions setWidth(int width) {
        _width = new FixedDimension(width);
        return this;
    }

    public FieldRenderOptions setWidth(double width) {
        _width = new NormalizedDimension(width);
        return this;
    }

    /**
     * Sets the width to 100% of the available space
     */
    public FieldRenderOptions setWidth100() {
        return setWidth(1.0);
    }

    public int maxWidth() {
        return _maxWidth;
    }

    /**
     * Sets the max width
     */
    public void setMaxWidth(int w) {
        _maxWidth = w;
    }

    public Dimension height() {
        return _height;
    }

    public FieldRenderOptions setHeight(int height) {
        _height = new FixedDimension(height);
        return this;
    }

    public FieldRenderOptions setHeight(double height) {
        _height = new NormalizedDimension(height);
        return this;
    }

    /**
     * Sets the height to 100% of the available space
     */
    public FieldRenderOptions setHeight100() {
        return setHeight(1.0);
    }

    public int maxHeight() {
        return _maxHeight;
    }

    /**
     * Sets the max height
     */
    public void setMaxHeight(int h) {
        _maxHeight = h;
    }

    /**
     * Returns the value previously stored under opt, or null if there was none.
     */
    public Object addOption(Object opt, Object val) {
        if (_options == null) {
            _options = new HashMap<Object, Object>();
        }
        return _options.put(opt, val);
    }

    /**
     * A missing option gives defaultValue and a Boolean is returned as is. Anything else is parsed
     * from its toString, with false as the fallback when defaultValue is null. A parse failure is
     * rethrown as an Exception naming the option and the value found.
     */
    public Boolean booleanValue(Object opt, Boolean defaultValue) throws Throwable {
        Object val = _options == null ? null : _options.get(opt);
        if (val == null) {
            return defaultValue;
        }
        if (val instanceof Boolean) {
            return (Boolean) val;
        }
        try {
            return BooleanType.booleanValue(val.toString(), defaultValue != null && defaultValue.booleanValue());
        } catch (Throwable t) {
            throw new Exception("Option (" + opt + ") is not a boolean. Found: " + val);
        }
    }

    public Boolean booleanValue(Object opt) throws Throwable {
        return booleanValue(opt, null);
    }

    public boolean hasValue(Object key) {
        if (_options == null) {
            return false;
        }
        return _options.containsKey(key);
    }

    public Style style() {
        return _style;
    }

    public void setStyle(Style s) {
        _style = s;
    }
}
