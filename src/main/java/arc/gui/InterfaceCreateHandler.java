package arc.gui;

/**
 * Receives an interface once an InterfaceFactory has created it, possibly asynchronously.
 */
public interface InterfaceCreateHandler {

    public void created(InterfaceComponent ic);
}
