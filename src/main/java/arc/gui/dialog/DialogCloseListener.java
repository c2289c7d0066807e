/*
 * Notified with the dialog that has just closed.
 */
package arc.gui.dialog;

public interface DialogCloseListener {

    public void closed(Dialog d);
}
