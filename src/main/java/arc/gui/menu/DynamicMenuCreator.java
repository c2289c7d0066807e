package arc.gui.menu;

/**
 * Makes a menu's entries, possibly asynchronously, and tells the listener the menu made.
 */
public interface DynamicMenuCreator {

    public void create(DynamicMenuListener ml);
}
