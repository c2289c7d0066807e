/*
 * Receives the menu once a DynamicMenuCreator has made it.
 */
package arc.gui.menu;

public interface DynamicMenuListener {

    public void created(Menu m);
}
