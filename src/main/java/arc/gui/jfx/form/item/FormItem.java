/*
 * Builds the JavaFX region that edits one form field.
 */
package arc.gui.jfx.form.item;

import arc.gui.form.Field;
import arc.gui.form.Form;

import javafx.scene.layout.Region;

public interface FormItem<T> {

    Region create(Form form, Field<T> f, FormItemFocusListener listener, FormSubmitOnEnter fse);
}
