/*
 * Builds a plain TextField that copies every edit straight into its form field as a String, with
 * no parsing or checks. A render listener mirrors later visibility, enabled, focus, select and
 * value changes from the form back into the text. Enter submits the form when a submit handler is
 * supplied.
 */
package arc.gui.jfx.form.item;

import arc.exception.ThrowableUtil;
import arc.gui.form.Field;
import arc.gui.form.Form;
import arc.gui.form.FormItemListener;
import arc.gui.jfx.colour.NiceColours;
import arc.gui.jfx.form.FormItemFactory;
import arc.gui.jfx.widget.util.DecorationUtil;
import arc.utils.ObjectUtil;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;

/**
 * Simple widget that takes a string value and does no validation whatsoever
 * 
 *
 */
public class GenericFormItem implements FormItem {

    @Override
    public TextField create(Form form, final Field f, FormItemFocusListener fl, FormSubmitOnEnter fse) {

        // Create the widget, including binding to the ui model field
        final TextField text = new TextField();

        // Add colours to the border using the decorator pattern
        DecorationUtil.setBorderColour(text, NiceColours.GREY_CCC);

        // Enabled controls editability rather than the disabled state.
        text.editableProperty().set(f.enabled());
        text.visibleProperty().set(f.visible());
        if (f.value() != null) {
            text.setText(f.value().toString());
        }

        // Focus reports are only wired when a focus listener is supplied.
        if (fl != null) {
            text.focusedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    if (ObjectUtil.equals(newValue, oldValue)) {
                        return;
                    }
                    if (newValue) {
                        fl.focusOn(f);
                    } else {
                        fl.focusOff(f);
                    }
                }
            });
        }
        text.textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, final String vv) {
                // Notifications with unchanged text are skipped.
                if (ObjectUtil.equals(oldValue, vv)) {
                    return;
                }
                ThrowableUtil.runWithError("RealTypeFormItem text changed", new ThrowableUtil.RunnableWithError() {
                    @Override
                    public void run() throws Throwable {
                        // If the field rejects the string, the exception's message marks it
                        // invalid instead of being raised, so a bad value stays visible in the
                        // text.
                        try {
                            f.setValue(vv);
                        } catch (Throwable t) {
                            f.markInvalid(t.getMessage());
                        }
                    }
                });
            }
        });

        // Now bind to updates from the ui model
        form.addRenderListener(f, new FormItemListener() {

            @Override
            @SuppressWarnings("rawtypes")
            public void itemPropertyChanged(arc.gui.form.FormItem f, arc.gui.form.FormItem.Property property) {
                switch (property) {
                case VISIBILITY:
                    text.setVisible(f.visible());
                    break;
                // Enabling or disabling refreshes both editability and style.
                case ENABLED:
                    text.editableProperty().set(f.enabled());
                    FormItemFactory.updateStyle(text, f);
                    break;
                case FOCUS:
                    if (f.focus()) {
                        text.requestFocus();
                    }
                    break;
                // SELECT highlights all text in the field.
                case SELECT:
                    text.selectAll();
                default:
                    break;

                }
            }

            @Override
            @SuppressWarnings("rawtypes")
            public void itemValueChanged(arc.gui.form.FormItem f) {
                // The text is rewritten with valueAsString only when it differs from the field
                // value. A value that came from the text itself is therefore not written back over
                // the user's input.
                if (!ObjectUtil.equals(f.value(), text.getText())) {
                    text.textProperty().set(f.valueAsString());
                }
            }
        });

        // Add an optional handler for enter press
        FormSubmitOnEnter.apply(text, fse);

        return text;

    }

}
