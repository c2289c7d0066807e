package arc.gui.dialog;

/**
 * Given to DialogCallback.ok: true closes the dialog, false leaves it open for another try.
 */
public interface DialogCloseAction {

    public void executed(boolean ok);
}
