package arc.gui.form;

import arc.gui.jfx.form.item.FormItemFocusListener;
import arc.gui.jfx.form.item.FormSubmitOnEnter;

import javafx.scene.Node;

/**
 * A factory to create a GUI element for a form field.
 */
public interface CustomField {

    /**
     * Return the data type to handle.
     */
    String type();

    /**
     * Return some representation of the form field.
     *
     * @param f       The Form to which the field belongs to.
     * @param focusL  A handle for specifying that a form field element has focus.
     * @param sub     A handle for forcing a form submission.
     */
    Node gui(Form f, FormItemFocusListener focusL, FormSubmitOnEnter sub);

}
