package arc.gui.object;

import arc.gui.object.display.ObjectDetailsDisplay;
import arc.gui.object.register.ObjectGUI;
import arc.gui.object.register.ObjectUpdateHandle;
import arc.gui.object.register.ObjectUpdateListener;
import arc.gui.object.register.SystemObjectGUIRegistry;
import arc.mf.desktop.ui.util.ApplicationThread;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.text.Text;

/**
 * Shows the details of one object, as its registered ObjectGUI displays them, and shows them
 * again whenever the GUI's update monitor reports a change. Details arriving for an object that
 * is no longer the current one are dropped.
 */
public class ObjectDetailedView extends ScrollPane implements ObjectDetailsDisplay {

    private Object _object;
    private ObjectGUI _og;
    private ObjectUpdateHandle _uh;
    private int _gen;
    private Map<Object, Object> _settings = new HashMap<Object, Object>();

    public ObjectDetailedView() {
        setFitToWidth(true);
    }

    /**
     * An object without a registered GUI just clears the view.
     */
    public void loadAndDisplayObject(final Object o) throws Throwable {
        clear();
        final ObjectGUI og = SystemObjectGUIRegistry.get().guiFor(o);
        if (og == null) {
            return;
        }
        _object = o;
        _og = og;
        og.displayDetails(o, this, true);
    }

    /**
     * Follows the shown object from its first display on, when it has been resolved: the monitor
     * takes the object's state at that moment as the one later changes are told against.
     */
    private void follow(Object o) throws Throwable {
        final ObjectGUI og = _og;
        final int gen = _gen;
        _uh = og.createUpdateMonitor(o, new ObjectUpdateListener() {
            @Override
            public void updated(Object instance) throws Throwable {
                if (gen != _gen) {
                    return;
                }
                _object = instance;
                og.displayDetails(instance, ObjectDetailedView.this, true);
            }
        });
    }

    /**
     * Stops following the current object and empties the view.
     */
    public void clear() {
        if (_uh != null) {
            _uh.cancel();
            _uh = null;
        }
        _object = null;
        _gen++;
        show(null);
    }

    private boolean current(Object o) {
        return _object != null && Objects.equals(_object, o);
    }

    private void show(final Node n) {
        ApplicationThread.execute(new Runnable() {
            @Override
            public void run() {
                setContent(n);
            }
        });
    }

    @Override
    public Object settings(Object container) {
        return _settings.get(container);
    }

    @Override
    public void setSettings(Object container, Object settings) {
        _settings.put(container, settings);
    }

    @Override
    public void display(Object o, Object widget) throws Throwable {
        if (current(o)) {
            show((Node) widget);
            if (_uh == null) {
                follow(o);
            }
        }
    }

    @Override
    public void clear(Object o) {
        if (current(o)) {
            clear();
        }
    }

    @Override
    public void failedToLoad(Object o) {
        if (current(o)) {
            show(new Text("Failed to load the details."));
        }
    }
}
