package arc.gui.dialog;

/**
 * A dialog with an action button, independent of the toolkit that shows it.
 */
public interface Dialog {

    public void setTitle(String title);

    public void setActionText(String text);

    public void setConfirmCancel(boolean confirm);

    public void enableAction();

    public void disableAction();

    /**
     * Does what pressing the action button does.
     */
    public void executeAction() throws Throwable;

    public void addCloseListener(DialogCloseListener l);

    public void show();

    public void hide();

    public void close();
}
