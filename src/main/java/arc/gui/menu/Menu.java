/*
 * A menu that holds an ordered list of entries, such as action entries, separators or other menus;
 * because it is itself an Entry, menus can nest. The list is created on the first add, so
 * entries() returns null for a menu that never had one. Callers get the content through create(),
 * which for this static menu reports the menu itself at once. combine() merges two menus: it
 * returns one unchanged when the other is null or has no entries, and otherwise returns a
 * DynamicMenu whose creator waits for both parts before building a new menu from their entries.
 */
package arc.gui.menu;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;

public class Menu implements Entry {

    public static final Menu EMPTY = new Menu("");
    private String _label;
    private boolean _showTitle;
    private String _description;
    private List<Entry> _entries;

    public Menu() {

        // The cast picks the String constructor, leaving the label null.
        this((String) null);
    }

    public Menu(String label) {

        _label = label;
        _showTitle = false;
        _entries = null;
    }

    public boolean showTitle() {

        return _showTitle;
    }

    public void setShowTitle(boolean show) {

        _showTitle = show;
    }

    @Override
    public String label() {

        return _label;
    }

    @Override
    public String description() {

        return _description;
    }

    public void setDescription(String description) {

        _description = description;
    }

    /**
     * A missing list and an empty list both count as having no entries.
     */
    public boolean hasEntries() {

        if (_entries == null) {
            return false;
        }
        if (_entries.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Creates the content (Entries) of the menu and notifies the supplied
     * listener, which allows asynchronous creation. For static menus this just
     * notifies the listener with this menu. Note: implementations MUST notify
     * the listener of this menu.
     */
    public void create(DynamicMenuListener ml) {

        ml.created(this);
    }

    /**
     * Returns the live list, or null if nothing was ever added.
     */
    public List<Entry> entries() {

        return _entries;
    }

    public Entry add(Entry e) {

        if (_entries == null) {
            _entries = new ArrayList<Entry>();
        }
        _entries.add(e);
        return e;
    }

    /**
     * Copies references to the other menu's entries into this menu's list; the entry objects are
     * shared, not duplicated.
     */
    public void addAll(Menu menu) {

        if (menu.entries() == null) {
            return;
        }
        if (_entries == null) {
            _entries = new ArrayList<Entry>(menu.entries());
        }
        else {
            _entries.addAll(menu.entries());
        }
    }

    public void remove(Entry e) {

        if (_entries == null) {
            return;
        }
        // indexOf matches with equals, so only the first matching entry is removed.
        int index = _entries.indexOf(e);
        if (index != -1) {
            /*
             * ensure only one separator between entries
             */
            if (index != 0 && index != _entries.size() - 1) {
                if (_entries.get(index - 1) instanceof Separator && _entries.get(index + 1)
                    instanceof Separator) {
                    _entries.remove(index - 1);
                    index--;
                }
            }
            _entries.remove(index);
        }
    }

    public void addSeparator() {

        // The one shared Separator instance is added each time, so several positions in the list
        // hold the same object.
        add(Separator.INSTANCE);
    }

    /**
     * Called before the menu is shown - override to enable/disable entries or
     * show/hide them according to some state that could have changed since the
     * menu was generated. By default, this does nothing.
     */
    public void preShow() throws Throwable {

    }

    public void postShow() {

    }

    public static Menu combine(Menu a, Menu b) {

        return combine(a, false, b);
    }

    private static class CombinedMenuCreator implements DynamicMenuCreator {

        private Menu _a;
        private boolean _separator;
        private Menu _b;
        /**
         * Counts how many of the two parts have reported that they were created.
         */
        private int _nb;

        public CombinedMenuCreator(Menu a, boolean separator, Menu b) {

            _a = a;
            _separator = separator;
            _b = b;
        }

        @Override
        public void create(final DynamicMenuListener ml) {

            // Each callback replaces the stored menu with the created one before counting. This
            // works whether a part reports at once or later.
            _a.create(new DynamicMenuListener() {

                @Override
                public void created(Menu m) {

                    _a = m;
                    CombinedMenuCreator.this.created(ml);
                }
            });
            _b.create(new DynamicMenuListener() {

                @Override
                public void created(Menu m) {

                    _b = m;
                    CombinedMenuCreator.this.created(ml);
                }
            });
        }

        private void created(DynamicMenuListener ml) {

            // Only build the combined menu once both parts have been created.
            if (++_nb < 2) {
                return;
            }
            // For example, a with [X], b with [Y] and separator set gives [X, Sep, Y]; the
            // separator is added only when a is present.
            Menu c = new Menu();
            if (_a != null) {
                c.addAll(_a);
                if (_separator) {
                    c.addSeparator();
                }
            }
            if (_b != null) {
                c.addAll(_b);
            }
            ml.created(c);
        }
    }

    public static Menu combine(Menu a, boolean separator, Menu b) {

        // Returns b as it is, which may be null when both arguments are null.
        if (a == null || !a.hasEntries()) {
            return b;
        }
        if (b == null || !b.hasEntries()) {
            return a;
        }
        return new DynamicMenu(new CombinedMenuCreator(a, separator, b));
    }

    @Override
    public Node widget() {

        return null;
    }

    public void refresh() {

    }

}
