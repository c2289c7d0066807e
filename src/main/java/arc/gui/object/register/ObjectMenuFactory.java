package arc.gui.object.register;

import arc.gui.menu.Menu;
import arc.gui.object.SelectedObjectSet;
import arc.mf.client.future.Future;

import javafx.stage.Window;

/**
 * An autobuilder used to construct a menu, given the object reference and/or reference type. This
 * will be a properly constructed object, if it could be resolved. In many cases, it will be a partial
 * object reference that only provides an id, type and name. Make sure you dont depend on any fields
 * being available that may not yet be set.
 *
 */
public interface ObjectMenuFactory {

    /**
     * The menu arrives through the Future, so callers must not assume it is ready when this
     * returns. ogui is the ObjectGUI that the menu is being built for.
     */
    Future<Menu> menu(Window rootWindow, ObjectGUI ogui, Object instance, SelectedObjectSet selections,
            boolean readOnly) throws Throwable;

}
