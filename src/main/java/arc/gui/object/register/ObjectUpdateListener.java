package arc.gui.object.register;

/**
 * Represents a listener notified when a monitored object has been updated.
 */
public interface ObjectUpdateListener {

    /**
     * When the object instance has been updated for some reason, or a new instance of the object
     * was provided. It does not matter which.
     *
     * @param instance
     */
    void updated(Object instance) throws Throwable;
}
