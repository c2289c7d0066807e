package arc.gui.object.register;

import arc.gui.jfx.dnd.DragWidget;
import arc.gui.jfx.dnd.DropHandler;
import arc.gui.menu.Menu;
import arc.gui.object.SelectedObjectSet;
import arc.gui.object.display.ObjectDetailsDisplay;
import arc.mf.client.future.Future;

import javafx.stage.Window;

/**
 * Represents the gui provided by the system for each type of object. In most cases, the default
 * implementation of particular object instances will suffice. However, if you do not like the
 * default behaviour, you can create a new instance of the interface and register it against the given
 * object type (using the registry).
 */
public interface ObjectGUI {

    /**
     * The default string representation of the object instance.
     *
     * @param instance The object instance.
     * @return The string meant to represent the instance.
     */
    String idToString(Object instance);

    /**
     * Provide a URL representing a specific size for an icon.
     *
     * @param instance The object type
     * @param size The size of the image, such as 16
     * @return A URL to an image. If null, then there is no GUI defined
     */
    String icon(Object instance, int size);

    /**
     * Provide a menu for the given object, or null if there are no actions available
     *
     * @param instance The object type
     * @return A menu or null
     */
    Future<Menu> actionMenu(Window rootWindow, Object instance, SelectedObjectSet selections, boolean readOnly)
            throws Throwable;

    /**
     * Unlike actionMenu, this returns the menu directly rather than through a Future.
     */
    Menu memberActionMenu(Window rootWindow, Object instance, SelectedObjectSet selections, boolean readOnly);

    /**
     * Create an object reference described by the object instance
     *
     * @param instance The object type
     * @return The object reference or null if one cannot be created
     */
    Object reference(Object instance);

    /**
     * Determine if this instance requires a call over the wire to resolve the object. In particular, if
     * we miss some attribute, do we need to call the server?
     *
     * @param instance The instance object
     * @return True if there are some missing features
     */
    boolean needToResolve(Object instance);

    /**
     * Display details via the specified display instance.
     *
     * @param instance The instance object
     * @param display The display to present the details
     * @param requiresResolve True if the request needs full details, otherwise, it just needs enough data to
     *            execute the intended operation.
     */
    void displayDetails(Object instance, ObjectDetailsDisplay display, boolean requiresResolve) throws Throwable;

    /**
     * A handler as to what supports a drop of the given item onto it. This could be a menu of actions or
     * it simply could be the gui for the given object.
     *
     * @param instance The instance object
     * @return Null if no drop applies or a handler to respond to the drop
     */
    DropHandler dropHandler(Object instance);

    /**
     * When 'instance' is dragged, a widget is created to reflect the drag. It makes sense to create this
     * via the object gui since the object gui should know how to display a drag widget for the given instance
     *
     * @param instance The instance object
     * @return A new instance representing the dragged widget.
     */
    DragWidget dragWidget(Object instance) throws Throwable;

    /**
     * Create a handler to monitor updated changes of the given object.
     *
     * @param instance The instance object
     * @param listener The listener notified of updates
     * @return the handle
     * @throws Throwable
     */
    ObjectUpdateHandle createUpdateMonitor(Object instance, ObjectUpdateListener listener) throws Throwable;

    /**
     * Open the gui to render the given instance.
     *
     * @param rootWindow
     * @param instance The instance object
     * @throws Throwable
     */
    void open(Window rootWindow, Object instance) throws Throwable;

}
