package arc.gui.dialog;

/**
 * Told when the action button or cancel is pressed. ok must report through the close action
 * whether the dialog may close.
 */
public interface DialogCallback {

    public void ok(DialogCloseAction ca) throws Throwable;

    public void cancel() throws Throwable;
}
