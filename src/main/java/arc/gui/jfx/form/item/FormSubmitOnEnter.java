/*
 * Key handler that submits its form when Enter is pressed in a text field.
 */
package arc.gui.jfx.form.item;

import arc.exception.ThrowableUtil;
import arc.gui.form.Form;

import javafx.event.EventHandler;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class FormSubmitOnEnter implements EventHandler<KeyEvent> {

    private Form _form;

    public FormSubmitOnEnter(Form form) {
        _form = form;
    }

    public static void apply(TextField tw, FormSubmitOnEnter fse) {
        if (fse == null) {
            return;
        }
        // A text field holds one key-pressed handler, so this replaces any handler already set. A
        // null handler leaves the field unchanged.
        tw.setOnKeyPressed(fse);
    }

    @Override
    public void handle(KeyEvent event) {
        if (event.getCode().equals(KeyCode.ENTER)) {
            ThrowableUtil.runWithError("Form submit on enter", new ThrowableUtil.RunnableWithError() {
                @Override
                public void run() throws Throwable {
                    _form.submit();
                }
            });
            // Enter is consumed after submitting so it goes no further, and all other keys pass
            // through.
            event.consume();
        }
    }
}
