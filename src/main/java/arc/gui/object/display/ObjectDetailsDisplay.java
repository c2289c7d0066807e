package arc.gui.object.display;

/**
 * An interface that allows an API to request data is provided using a user interface. This does not
 * provide any capability other than passing instances of objects that can be used by the caller to pass to
 * the actual user interface.
 *
 */
public interface ObjectDetailsDisplay {

    /**
     * Settings are looked up by container, as in setSettings. Both are untyped, so the caller and
     * the implementation must agree on the types of the container and the settings.
     */
    Object settings(Object container);

    /**
     * Set the settings to use in the UI (for all subsequent UI requests)
     *
     * @param container A container that may contain some settings
     * @param settings The settings to use
     */
    void setSettings(Object container, Object settings);

    /**
     * Request data, based on the given request, and display it.
     *
     * @param request The request intended to pass to the user interface
     */
    void display(Object request, Object container) throws Throwable;

    /**
     * Request the UI be cleared such that no data is displayed.
     *
     * @throws Throwable -
     */
    void clear(Object container) throws Throwable;

    /**
     * When a request could not be presented, this will be called. It allows an implementation to put
     * up a warning or details "No data available". Generally, this is called in async fashion.
     *
     * @param container The container whose request could not be resolved.
     */
    void failedToLoad(Object container);

}
