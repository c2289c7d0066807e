package arc.gui.window;

/**
 * Called when the user cancels the work that made a window busy.
 */
public interface BusyCancelHandler {
}
