package arc.gui.dialog;

import javafx.stage.Window;

/**
 * The toolkit's way of making a dialog. The content is whatever the toolkit shows.
 */
public interface DialogFactoryImpl {

    public Dialog create(Window owner, String title, String okButton, String cancelButton, Object content, int width,
            int height, boolean modal, DialogCallback dcb);
}
