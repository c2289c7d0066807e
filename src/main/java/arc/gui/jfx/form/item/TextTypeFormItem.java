/*
 * Builds JavaFX text-entry controls for string form fields whose type is a TextType. create reads
 * the type's length bounds and passes them to createWidgetFor, which picks a preferred-size
 * wrapping TextArea or a TextArea sized by minimum bounds. The choice comes from the field's own
 * AUTO_RESIZE render option or, if that is absent, the class-wide default presentation. Both
 * editable paths end in performCommonInitialization, which keeps control and field in step both
 * ways: typed text is written into the field, and render-listener events push visibility,
 * editability, focus, selection and value back into the control. Read-only fields get a
 * non-editable TextField instead.
 */
package arc.gui.jfx.form.item;

import arc.exception.ThrowableUtil;
import arc.gui.form.Field;
import arc.gui.form.FieldRenderOptions;
import arc.gui.form.Form;
import arc.gui.form.FormItemListener;
import arc.gui.jfx.dimension.Dimension;
import arc.gui.jfx.dimension.NormalizedDimension;
import arc.gui.jfx.form.FormItemFactory;
import arc.gui.jfx.widget.util.LayoutUtil;
import arc.mf.dtype.TextType;
import arc.utils.ObjectUtil;
import arc.utils.StringUtil;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.Region;

public class TextTypeFormItem implements FormItem<String> {

    public static enum Presentation {
        SCROLLING, AUTO_RESIZE
    }

    /**
     * Shared by every widget this class builds and read only when a field carries no AUTO_RESIZE
     * render option; changing it affects widgets created afterwards, not ones already built.
     */
    private static Presentation _defaultPresentation = Presentation.SCROLLING;

    public static Presentation defaultPresentation() {

        return _defaultPresentation;
    }

    public static void setDefaultPresentation(Presentation presentation) {

        _defaultPresentation = presentation;
    }

    /**
     * {@inheritDoc}
     */
    public Region create(Form form, Field<String> f, FormItemFocusListener fl, FormSubmitOnEnter fse) {

        TextType type = (TextType) f.definition().type();
        // 60 is the fallback height: the preferred height in the default widget, or the minimum
        // height in the auto-resize widget, used when the render options give no height.
        return createWidgetFor(form, f, fl, type.minLength(), type.maxLength(), 60);
    }

    /**
     * A field-level AUTO_RESIZE option overrides the class default, and booleanValue falls back to
     * false. Errors while reading the options are rethrown unchecked, so the following return
     * false is reached only if rethrowAsUnchecked returns normally.
     */
    private static Boolean useAutoResizeTextWidget(Field<String> f) {

        FieldRenderOptions ro = f.renderOptions();
        if (ro != null) {
            try {
                if (ro.hasValue("AUTO_RESIZE")) {
                    return ro.booleanValue("AUTO_RESIZE", false);
                }
            } catch (Throwable t) {
                ThrowableUtil.rethrowAsUnchecked(t);
                return false;
            }
        }
        switch (_defaultPresentation) {
            case AUTO_RESIZE:
                return true;

            default:
                return false;
        }
    }

    protected static Region createWidgetFor(Form form, Field<String> f, FormItemFocusListener fl,
            int minLength, int maxLength, int height) {

        if (useAutoResizeTextWidget(f)) {
            return TextTypeFormItem.createAutoResizeWidgetFor(form, f, fl, minLength, maxLength, height);
        } else {
            return TextTypeFormItem.createDefaultWidgetFor(form, f, fl, minLength, maxLength, height);
        }
    }

    private static Region createDefaultWidgetFor(Form form, Field<String> f, FormItemFocusListener fl,
            int minLength, int maxLength, int height) {

        TextArea text = new TextArea();
        text.setWrapText(true);
        FieldRenderOptions ro = f.renderOptions();
        // A render-option width wins over the form's layout. A normalized width is skipped here,
        // and since the else branch is not taken either, the area keeps JavaFX's own preferred
        // width rather than 200 or full width.
        if (ro != null && ro.width() != null) {
            Dimension roWidth = ro.width();
            if (!(roWidth instanceof NormalizedDimension)) {
                text.setPrefWidth((int) roWidth.transform(1.0));
            }
        } else {
            if (form.isWidth100()) {
                LayoutUtil.setWidth100(text);
            } else {
                text.setPrefWidth(200.0);
            }
        }
        if (ro != null && ro.height() != null) {
            Dimension roHeight = ro.height();
            // A normalized height is resolved against infinity. Max height is JavaFX's
            // USE_COMPUTED_SIZE, so the area is not held to a fixed maximum.
            if (roHeight instanceof NormalizedDimension) {
                text.setPrefHeight(ro.height().transform(Double.POSITIVE_INFINITY));
                text.setMaxHeight(Region.USE_COMPUTED_SIZE);
            } else {
                // A non-normalized height is resolved against 1.0 and truncated to whole pixels,
                // e.g. 120.7 becomes 120.
                text.setPrefHeight((int) roHeight.transform(1.0));
            }
        } else {
            text.setPrefHeight(height);
        }
        performCommonInitialization(text, form, f, fl, minLength, maxLength, height);
        return text;
    }

    private static Region createAutoResizeWidgetFor(Form form, Field<String> f, FormItemFocusListener fl,
            int minLength, int maxLength, int height) {

        TextArea text = new TextArea();
        FieldRenderOptions ro = f.renderOptions();
        if (ro != null && ro.width() != null) {
            // Unlike the default widget, every render-option width and height, normalized or not,
            // is resolved against infinity.
            text.setPrefWidth(ro.width().transform(Double.POSITIVE_INFINITY));
        } else {
            if (form.isWidth100()) {
                LayoutUtil.setWidth100(text);
            } else {
                // Only minimum sizes are set when no render option applies, so the area can grow
                // beyond 200 wide and beyond the given height but never shrink below them.
                text.setMinWidth(200.0);
            }
        }
        if (ro != null && ro.height() != null) {
            text.setPrefHeight(ro.height().transform(Double.POSITIVE_INFINITY));
        } else {
            text.setMinHeight(height);
        }
        performCommonInitialization(text, form, f, fl, minLength, maxLength, height);
        return text;
    }

    /**
     * The initial text is set before the length and text listeners are attached, so loading the
     * field's current value neither writes back into the field nor marks it invalid.
     */
    private static void performCommonInitialization(TextInputControl text, Form form, final Field f,
            final FormItemFocusListener fl, final int minLength, final int maxLength, final int height) {

        FormItemStyle.applyReadWriteTo(text);

        if (fl != null) {
            text.focusedProperty().addListener(new ChangeListener<Boolean>() {

                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

                    // Focus events that do not change the value are ignored, so the focus listener
                    // sees exactly one focusOn or focusOff per real transition.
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

        // Set initial state
        text.editableProperty().set(f.enabled());
        text.visibleProperty().set(f.visible());
        if (f.value() != null) {
            text.setText(f.value().toString());
        }

        // Setup listener to react to inputted change
        if (maxLength < Integer.MAX_VALUE) {
            text.lengthProperty().addListener(new ChangeListener<Number>() {

                public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {

                    if (ObjectUtil.equals(oldValue, newValue)) {
                        return;
                    }
                    if (text.getText().length() >= maxLength) {
                        text.setText(text.getText().substring(0, maxLength));
                    }
                }
            });
        }
        text.textProperty().addListener(new ChangeListener<String>() {

            public void changed(ObservableValue<? extends String> observable, String oldValue, final String newValue) {

                if (ObjectUtil.equals(oldValue, newValue)) {
                    return;
                }
                ThrowableUtil.runWithError("TextTypeFormItem text changed", new ThrowableUtil.RunnableWithError() {

                    @Override
                    public void run() throws Throwable {

                        // Empty text stores null rather than "", so a cleared control leaves the
                        // field without a value. A value shorter than minLength is still stored
                        // and then marked invalid, e.g. minLength 3 and "ab" gives the message
                        // "The minimum length must be 3 character(s). The value is 2
                        // character(s)."
                        if (StringUtil.isEmptyOrNull(newValue)) {
                            f.setValue(null);
                        } else {
                            f.setValue(newValue);
                            if (newValue.length() < minLength) {
                                f.markInvalid("The minimum length must be " + minLength
                                        + " character(s). The value is " + newValue.length() + " character(s).");
                            }
                        }
                    }
                });
            }
        });

        // One listener is attached to both height and width, so any size change asks the form to
        // lay itself out again.
        ChangeListener<Number> rl = new ChangeListener<Number>() {

            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {

                if (ObjectUtil.equals(oldValue, newValue)) {
                    return;
                }
                form.notifyOfFieldResize();
            }
        };
        text.heightProperty().addListener(rl);
        text.widthProperty().addListener(rl);

        // Setup listener to react to external change
        form.addRenderListener(f, new FormItemListener<String>() {

            public void itemPropertyChanged(arc.gui.form.FormItem<String> f, arc.gui.form.FormItem.Property property) {

                switch (property) {
                    case VISIBILITY:
                        text.visibleProperty().set(f.visible());
                        break;
                    case ENABLED:
                        text.editableProperty().set(f.enabled());
                        FormItemFactory.updateStyle(text, f);
                        break;
                    case FOCUS:
                        if (f.focus()) {
                            text.requestFocus();
                        }
                        break;
                    case SELECT:
                        text.selectAll();
                    default:
                        break;
                }
            }

            public void itemValueChanged(arc.gui.form.FormItem<String> f) {

                // Text is rewritten only when it differs from the field value, so the echo of a
                // value the text listener just stored does not replace what was typed.
                if (!ObjectUtil.equals(f.value(), text.getText())) {
                    text.textProperty().set(f.valueAsString());
                }
            }
        });
    }

    /**
     * Both branches end in the same non-editable TextField, because the default read-only path
     * delegates to the auto-resize one.
     */
    public static Region createReadOnlyWidgetFor(Field<String> f, int height) {

        if (useAutoResizeTextWidget(f)) {
            return createAutoResizeReadOnlyWidgetFor(f, height);
        }
        return createDefaultReadOnlyWidgetFor(f, height);
    }

    private static Region createDefaultReadOnlyWidgetFor(Field<String> f, int height) {

        return createAutoResizeReadOnlyWidgetFor(f, height);
    }

    private static Region createAutoResizeReadOnlyWidgetFor(Field<String> f, int height) {

        // A single-line, non-editable field 200 pixels wide with the given height; a null value
        // leaves it empty.
        TextField ta = new TextField();
        if (f.value() != null) {
            ta.textProperty().set(f.valueAsString());
        }
        ta.editableProperty().set(false);
        ta.setPrefWidth(200.0);
        ta.setPrefHeight(height);
        FormItemStyle.applyReadOnlyTo(ta);
        return ta;
    }
}
