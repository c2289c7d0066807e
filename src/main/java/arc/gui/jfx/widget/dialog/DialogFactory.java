/*
 * Implements DialogFactoryImpl by building unshown Dialog instances, casting the untyped content
 * to a JavaFX Node.
 */
package arc.gui.jfx.widget.dialog;

import arc.gui.dialog.DialogCallback;
import arc.gui.dialog.DialogFactoryImpl;
import arc.gui.jfx.widget.scroll.ScrollPolicy;

import javafx.scene.Node;
import javafx.stage.Window;

public class DialogFactory implements DialogFactoryImpl {

    /**
     * Uses DEFAULT_CANCEL_BUTTON as the cancel label. Both methods pass ScrollPolicy.NONE, and
     * content that is not a Node makes the cast throw ClassCastException.
     */
    public Dialog create(Window owner, String title, String okButton, Object content, int width, int height,
            boolean modal, DialogCallback dcb) {

        return new Dialog(owner, title, okButton, Dialog.DEFAULT_CANCEL_BUTTON, (Node) content, width, height, modal,
                ScrollPolicy.NONE, dcb);
    }

    @Override
    public Dialog create(Window owner, String title, String okButton, String cancelButton, Object content, int width,
            int height, boolean modal, DialogCallback dcb) {

        return new Dialog(owner, title, okButton, cancelButton, (Node) content, width, height, modal, ScrollPolicy.NONE,
                dcb);
    }
}
