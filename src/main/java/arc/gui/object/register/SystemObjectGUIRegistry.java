package arc.gui.object.register;

import java.util.HashMap;
import java.util.Map;

/**
 * The application-wide registry: a GUI is registered for a class and serves objects of that class
 * and its subclasses. The registration nearest to the object's own class wins.
 */
public class SystemObjectGUIRegistry implements ObjectGUIRegistry {

    private static final SystemObjectGUIRegistry INSTANCE = new SystemObjectGUIRegistry();

    private Map<Class<?>, ObjectGUI> _guis = new HashMap<Class<?>, ObjectGUI>();

    public static SystemObjectGUIRegistry get() {
        return INSTANCE;
    }

    public synchronized void add(Class<?> c, ObjectGUI gui) {
        _guis.put(c, gui);
    }

    @Override
    public synchronized ObjectGUI guiFor(Object o) {
        if (o == null) {
            return null;
        }
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            ObjectGUI gui = _guis.get(c);
            if (gui != null) {
                return gui;
            }
            for (Class<?> i : c.getInterfaces()) {
                gui = _guis.get(i);
                if (gui != null) {
                    return gui;
                }
            }
        }
        return null;
    }
}
