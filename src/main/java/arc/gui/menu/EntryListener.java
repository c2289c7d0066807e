package arc.gui.menu;

/**
 * Told when an ActionEntry is enabled, disabled or its action changes (e.g. soft-disabled).
 */
public interface EntryListener {

    public void enabled();

    public void disabled();

    public void changeInAction();
}
