package arc.gui;

import arc.mf.client.util.Action;

/**
 * An action that works through an interface: executing it creates the interface, which is handed
 * to the handler when it is ready.
 */
public interface InterfaceFactory extends Action {

    public void createInterface(InterfaceCreateHandler ch) throws Throwable;
}
