package arc.gui.jfx.widget;

/**
 * Interface for receiving button toggled events.
 *
 */
public interface ToggleListener {

    /**
     * Any Throwable may escape, so callers must catch Throwable and not only Exception.
     */
    public void toggled(boolean newValue) throws Throwable;

}
