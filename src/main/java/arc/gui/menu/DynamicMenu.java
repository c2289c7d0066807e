package arc.gui.menu;

/**
 * A menu whose entries are made by a creator each time it is created.
 */
public class DynamicMenu extends Menu {

    private DynamicMenuCreator _mc;

    public DynamicMenu(DynamicMenuCreator mc) {
        _mc = mc;
    }

    @Override
    public void create(DynamicMenuListener ml) {
        _mc.create(ml);
    }
}
