/*
 * Describes one column of a list grid: the key its cells read, a header node, a description, a
 * formatter that turns cell values into nodes, width limits, wrapping, vertical alignment and a
 * sort key. Width fields use -1 to mean unset. Every setter that can affect display ends in
 * changed(), which calls each registered listener's updated method in registration order so an
 * attached grid can refresh.
 */
package arc.gui.jfx.widget.list;

import arc.gui.jfx.widget.format.IdentityFormatter;
import arc.gui.jfx.widget.format.WidgetFormatter;
import arc.gui.jfx.widget.util.TextUtil;
import arc.styling.StyleEnums;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.text.Text;

public class ListGridColumn<T> {

    private Node _title;
    private Object _key;
    private String _description;
    private WidgetFormatter _formatter;
    /**
     * Preferred width in pixels; -1 means unset, which is what widthHasBeenSet tests.
     */
    private double _w;
    private boolean _widthToFill;
    private int _minWidth;
    private int _maxWidth;
    /**
     * Created lazily on the first addListener, so null means no listeners; duplicates are kept and
     * each copy is notified.
     */
    private List<ListGridColumnListener<T>> _ls;
    private boolean _noWrap;
    private StyleEnums.VerticalAlign _va;
    private String _sortKey;

    public ListGridColumn(Object key, String title) {

        this(key, title, "");
    }


    public ListGridColumn(Object key, String title, String description, String sortKey) {

        this(key, title, description, IdentityFormatter.TEXT_INSTANCE, sortKey);
    }


    public ListGridColumn(Object key, String title, String description) {

        this(key, title, description, IdentityFormatter.TEXT_INSTANCE, "");
    }


    public ListGridColumn(Object key, Node title, String description, String sortKey) {

        this(key, title, description, IdentityFormatter.TEXT_INSTANCE, sortKey);
    }


    public ListGridColumn(Object key, Node title, String description) {

        this(key, title, description, IdentityFormatter.TEXT_INSTANCE, "");
    }


    public ListGridColumn(Object key, String title, String description, WidgetFormatter formatter, String sortKey) {

        // Wraps the string in a Text node, then bolds it through title(), which works only because
        // the delegated constructor has already stored _title.
        this(key, new Text(title), description, formatter, sortKey);
        TextUtil.setBold(title());
    }


    public ListGridColumn(Object key, String title, String description, WidgetFormatter formatter) {

        this(key, title, description, formatter, "");
    }


    public ListGridColumn(Object key, Node title, String description, WidgetFormatter formatter, String sortKey) {

        _title = title;
        _key = key;
        _description = description;
        _formatter = formatter;
        _w = -1;
        _widthToFill = false;
        _minWidth = -1;
        _maxWidth = -1;
        _ls = null;
        _sortKey = sortKey;
    }


    public ListGridColumn(Object key, Node title, String description, WidgetFormatter formatter) {

        this(key, title, description, formatter, null);
    }


    public void addListener(ListGridColumnListener<T> l) {

        if (_ls == null) {
            _ls = new ArrayList<ListGridColumnListener<T>>(1);
        }
        _ls.add(l);
    }


    public void removeListener(ListGridColumnListener<T> l) {

        if (_ls == null) {
            return;
        }
        _ls.remove(l);
    }


    public Node title() {

        return _title;
    }


    public Object key() {

        return _key;
    }


    public String description() {

        return _description;
    }


    public WidgetFormatter formatter() {

        return _formatter;
    }


    public Node format(T c, Object o) {
        return formatter().format(c, o);
    }


    public boolean widthHasBeenSet() {
        if (_w == -1) {
            return false;
        }
        return true;
    }


    public double width() {
        return _w;
    }


    /**
     * Stores the width without checking it against min or max, notifies listeners, and returns the
     * stored value; passing -1 makes widthHasBeenSet false again.
     */
    public double setWidth(double px) {
        _w = px;
        changed();
        return _w;
    }


    public boolean minWidthHasBeenSet() {
        if (_minWidth == -1) {
            return false;
        }
        return true;
    }


    public int minWidth() {
        return _minWidth;
    }


    public void setMinWidth(int w) {
        _minWidth = w;
        // Only raises a width that is already set: width 80 with min 100 becomes 100 through
        // setWidth, which notifies; an unset width stays -1 and listeners are notified directly,
        // so each path notifies once.
        if (_w != -1 && _w < _minWidth) {
            setWidth(_minWidth);
        } else {
            changed();
        }
    }


    public boolean maxWidthHasBeenSet() {
        if (_maxWidth == -1) {
            return false;
        }
        return true;
    }


    public int maxWidth() {
        return _maxWidth;
    }


    public void setMaxWidth(int w) {
        _maxWidth = w;
        // Lowers the width when it exceeds the new maximum, so width 200 with max 150 gives 150;
        // an unset width of -1 is below any positive maximum and stays unset.
        if (_maxWidth < _w) {
            setWidth(_maxWidth);
        } else {
            changed();
        }
    }


    public void setFixedWidth(int w) {
        // Min and max are assigned directly so that only the final setWidth notifies, giving
        // listeners a single update.
        _minWidth = w;
        _maxWidth = w;
        setWidth(w);
    }


    private void notifyOfChange() throws Throwable {

        if (_ls == null) {
            return;
        }

        for (ListGridColumnListener<T> l : _ls) {
            l.updated(this);
        }
    }


    /**
     * Turns a Throwable from a listener into a RuntimeException so setters need no throws clause;
     * a listener that throws stops the rest from being notified, while the setter's new value
     * stays stored.
     */
    private void changed() {
        try {
            notifyOfChange();
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }


    public boolean noWrap() {
        return _noWrap;
    }


    public void setNoWrap(boolean noWrap) {
        _noWrap = noWrap;
        changed();
    }


    public StyleEnums.VerticalAlign verticalAlign() {
        return _va;
    }


    public void setVerticalAlign(StyleEnums.VerticalAlign va) {
        _va = va;
        changed();
    }


    public String sortKey() {
        return _sortKey;
    }
}
