/*
 * Callbacks for when a form item's widget gains or loses focus.
 */
package arc.gui.jfx.form.item;

import arc.gui.form.Field;

public interface FormItemFocusListener {

    void focusOn(Field field);

    void focusOff(Field field);
}
