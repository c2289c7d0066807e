package arc.gui.object;

/**
 * Detailed display about the state/content of some "object" (window, panel,
 * etc).
 * Call display() when details should be updated.
 */
public interface ObjectDetailsDisplay {

    Object settings(Object object);

    void setSettings(Object object, Object settings);

    void display(Object object, Object data);

    void clear(Object object);
    
    /**
     * Counterpart to display() for an object whose data could not be loaded.
     */
    void failedToLoad(Object object);
}
