/*
 * Holds the observers of a result view and passes each event to all of them in the order they were
 * added. The list is created on the first addListener, so before that listeners returns null and
 * every notify method does nothing.
 */
package arc.mf.widgets.asset;

import java.util.List;
import java.util.Vector;

public class ResultObjectListenerSet<T> {

    /**
     * A Vector, so single add, remove and clear calls are synchronized, but the iteration in the
     * notify methods is not locked as a whole.
     */
    private List<ResultObjectListener> _listeners;

    public ResultObjectListenerSet() {
        _listeners = null;
    }

    public List<ResultObjectListener> listeners() {
        return _listeners;
    }

    /**
     * No duplicate check: a listener added twice is notified twice, and one removeListener call
     * removes only its first occurrence.
     */
    public void addListener(ResultObjectListener l) {
        if (_listeners == null) {
            _listeners = new Vector<ResultObjectListener>();
        }
        _listeners.add(l);
    }

    public void removeListener(ResultObjectListener l) {
        if (_listeners == null) {
            return;
        }
        _listeners.remove(l);
    }

    public void removeAll() {
        if (_listeners == null) {
            return;
        }
        _listeners.clear();
    }

    /**
     * Copies each listener to the target set, then clears this set; with a null target the
     * listeners are still cleared and so dropped.
     */
    public void moveListenersTo(ResultObjectListenerSet os) {
        if (os != null) {
            List<ResultObjectListener> ls = listeners();
            if (ls != null) {
                for (ResultObjectListener l : ls) {
                    os.addListener(l);
                }
            }
        }
        removeAll();
    }

    /**
     * If a listener throws, the loop ends there and the listeners after it are not notified; the
     * same holds for every notify method that declares Throwable.
     */
    public void notifyOfClick(T a) throws Throwable {
        if (_listeners != null) {
            for (ResultObjectListener l : _listeners) {
                l.clicked(a);
            }
        }
    }

    public void notifyOfDoubleClick(T a) throws Throwable {
        if (_listeners != null) {
            for (ResultObjectListener l : _listeners) {
                l.doubleClicked(a);
            }
        }
    }

    public void notifyOfSelect(T a) throws Throwable {
        if (_listeners != null) {
            for (ResultObjectListener l : _listeners) {
                l.select(a);
            }
        }
    }

    public void notifyOfDeselect(T a) throws Throwable {
        if (_listeners != null) {
            for (ResultObjectListener l : _listeners) {
                l.deselect(a);
            }
        }
    }

    public void notifyOfFocusOn(T a) throws Throwable {
        if (_listeners != null) {
            for (ResultObjectListener l : _listeners) {
                l.focusOn(a);
            }
        }
    }

    public void notifyOfFocusOff() throws Throwable {
        if (_listeners != null) {
            for (ResultObjectListener l : _listeners) {
                l.focusOff();
            }
        }
    }

    public void notifyOfReloading() {
        if (_listeners == null) {
            return;
        }
        for (ResultObjectListener l : _listeners) {
            l.reloading();
        }
    }

    public void notifyOfReload(long pos, long total) {
        if (_listeners == null) {
            return;
        }
        for (ResultObjectListener l : _listeners) {
            l.reloaded(pos, total);
        }
    }

    public void notifyOfCounting() {
        if (_listeners == null) {
            return;
        }
        for (ResultObjectListener l : _listeners) {
            l.counting();
        }
    }

    public void notifyOfTotal(long total, boolean complete) {
        if (_listeners == null) {
            return;
        }
        for (ResultObjectListener l : _listeners) {
            l.total(total, complete);
        }
    }

}
