/*
 * Builds and shows an object's context menu by looking up its ObjectGUI in a registry and asking
 * it for an action menu, which arrives as a Future. The shorter menuFor overloads fill in the
 * system registry and a non-read-only menu. showMenuFor waits for the future, converts the menu to
 * a JavaFX ContextMenu and shows it at the event's screen position.
 */
package arc.gui.object.display;

import arc.gui.jfx.widget.menu.ContextMenuUtil;
import arc.gui.menu.Menu;
import arc.gui.object.SelectedObjectSet;
import arc.gui.object.register.ObjectGUI;
import arc.gui.object.register.ObjectGUIRegistry;
import arc.gui.object.register.SystemObjectGUIRegistry;
import arc.mf.client.future.Future;
import arc.mf.client.future.FutureResult;

import javafx.scene.control.ContextMenu;
import javafx.scene.input.ContextMenuEvent;
import javafx.stage.Window;

/**
 * Utility class to allow any developer to make a context menu for an object. The context menu can be
 * asynchronous.
 *
 */
public class ObjectGUIContextMenu {

    public static Future<Menu> menuFor(Window window, Object o, SelectedObjectSet os) throws Throwable {

        return menuFor(null, window, o, os);
    }

    public static Future<Menu> menuFor(Window window, Object o, SelectedObjectSet os, boolean readOnly)
            throws Throwable {

        return menuFor(null, window, o, os, readOnly);
    }

    public static Future<Menu> menuFor(ObjectGUIRegistry ogr, Window window, Object o, SelectedObjectSet os)
            throws Throwable {
        return menuFor(ogr, window, o, os, false);
    }

    /**
     * Returns null, not a Future, when the registry has no ObjectGUI for the object, so callers
     * must check for null before chaining on the result.
     */
    public static Future<Menu> menuFor(ObjectGUIRegistry ogr, Window window, Object o, SelectedObjectSet os,
            boolean readOnly) throws Throwable {

        if (ogr == null)
            ogr = SystemObjectGUIRegistry.get();

        ObjectGUI og = ogr.guiFor(o);
        if (og == null)
            return null;

        return og.actionMenu(window, o, os, readOnly);
    }

    public static void showMenuFor(Window window, Object o, ContextMenuEvent event) throws Throwable {
        showMenuFor(window, o, null, event);
    }

    /**
     * Requests a non-read-only menu from the system registry. Nothing is shown when there is no
     * ObjectGUI or when the conversion yields no ContextMenu.
     */
    public static void showMenuFor(Window window, Object o, SelectedObjectSet os, ContextMenuEvent event)
            throws Throwable {
        Future<Menu> menu = menuFor(window, o, os);
        if (menu == null)
            return;

        menu.then(new FutureResult<Menu>() {

            @Override
            public void result(Menu r) throws Throwable {
                ContextMenu cm = ContextMenuUtil.convert(r);
                if (cm != null) {
                    cm.show(window, event.getScreenX(), event.getScreenY());
                }
            }

        });
    }

    /**
     * Show the specified context menu on the given window
     *
     * @param window
     * @param menu
     * @param event
     */
    public static void showMenuFor(Window window, ContextMenu menu, ContextMenuEvent event) {

        if (menu == null)
            return;

        // The menu is anchored to the screen coordinates of the triggering event rather than to a
        // node.
        menu.show(window, event.getScreenX(), event.getScreenY());
    }
}
