/*
 * Holds one grid row: an optional data item plus a map of values looked up by column key, created
 * on first set, along with tooltip text.
 */
package arc.gui.jfx.widget.list;

import java.util.HashMap;
import java.util.Map;

public class ListGridEntry<T> {

    private Map<Object, Object> _values;
    private T _data;
    /**
     * Written by both setDescription and setToolTip, so whichever is called last wins.
     */
    private String _tt = null;

    public ListGridEntry() {
        _values = null;
        _data = null;
    }


    public ListGridEntry(T data) {
        _values = null;
        _data = data;
    }


    public ListGridEntry(Object key, Object value) {

        _values = null;
        _data = null;
        set(key, value);
    }


    public ListGridEntry(Map<Object, Object> values) {
        // The given map is stored as is, so later set calls write into the caller's map.
        _values = values;
        _data = null;
    }


    public void setDescription(String description) {
        _tt = description;
    }


    public void setToolTip(String tip) {
        _tt = tip;
    }


    public T data() {
        return _data;
    }


    public void setData(T data) {
        _data = data;
    }


    public void set(Object key, Object value) {

        if (_values == null) {
            _values = new HashMap<Object, Object>();
        }
        _values.put(key, value);
    }


    public Object value(Object key) {

        if (_values == null) {
            return null;
        }
        return _values.get(key);
    }
}
