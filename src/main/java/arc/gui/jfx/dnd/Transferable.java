/*
 * Bundles the drag image with the dragged data as a List<Object>. Each constructor takes either a
 * DragWidget or a bare Node, which it wraps in a DragWidget with no type. It also takes either a
 * list or a single object.
 */
package arc.gui.jfx.dnd;

import arc.utils.ListUtil;
import arc.utils.Transform;
import arc.utils.Transformer;

import java.util.List;

import javafx.scene.Node;

public class Transferable {

    private DragWidget _w;
    private List<Object> _data;

    public <T> Transferable(DragWidget w, List<T> data) {
        _w = w;
        // The identity transformer only re-types List<T> as List<Object>, passing each element
        // through unchanged.
        _data = Transform.transformNE(data, new Transformer<T, Object>() {
            @Override
            public Object transform(T input) throws Throwable {
                return input;
            }
        });
    }

    public <T> Transferable(Node w, List<T> data) {
        _w = new DragWidget(w);
        _data = Transform.transformNE(data, new Transformer<T, Object>() {
            @Override
            public Object transform(T input) throws Throwable {
                return input;
            }
        });
    }

    public Transferable(DragWidget w, Object data) {
        _w = w;
        // A single object is turned into the data list with ListUtil.list.
        _data = ListUtil.list(data);
    }

    public Transferable(Node w, Object data) {
        _w = new DragWidget(w);
        _data = ListUtil.list(data);
    }

    public DragWidget widget() {
        return _w;
    }

    public List<Object> data() {
        return _data;
    }

}
