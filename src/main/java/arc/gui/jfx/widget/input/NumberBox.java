/*
 * A JavaFX text field for numeric entry that screens input on two paths. The key-typed handler
 * tests each typed character against a KeyPressFilter given the current text, enforces an optional
 * length limit and then notifies the single change listener. replaceText and replaceSelection test
 * inserted text per character against the same filter and a digit, dot and minus pattern, and
 * Format presets build that filter. Readers parse the text into Long, Integer, Float or Double,
 * treating blank as null, a lone minus as 0 and "infinity"/"-infinity" as the type's extremes, and
 * the numeric setValue methods write those extremes back as the symbolic texts.
 */
package arc.gui.jfx.widget.input;

import arc.gui.jfx.form.item.FormSubmitOnEnter;
import arc.gui.jfx.widget.filter.KeyPressFilter;
import arc.gui.jfx.widget.filter.NumberFilter;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.utils.StringUtil;

import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;

public class NumberBox extends TextField implements NumericInput {

    public static enum Format {

        /** unsigned integer */
        UNSIGNED_INTEGER,

        /** signed integer */
        SIGNED_INTEGER,

        /** unsigned double */
        UNSIGNED_REAL,

        /** signed double */
        SIGNED_REAL;

        /**
         * Integer presets differ from the real ones only in a decimal-digit count of 0; the
         * default branch falls back to the signed real filter.
         */
        public NumberFilter filter() {
            switch (this) {
            case UNSIGNED_INTEGER:
                NumberFilter nf = new NumberFilter(false);
                nf.setNumberDecimalDigits(0);
                return nf;
            case SIGNED_INTEGER:
                nf = new NumberFilter(true);
                nf.setNumberDecimalDigits(0);
                return nf;
            case UNSIGNED_REAL:
                return new NumberFilter(false);
            case SIGNED_REAL:
                return new NumberFilter(true);
            default:
                return new NumberFilter(true);
            }
        }
    }

    /**
     * Keystroke length limit in characters; 0, the default, or any negative value means no limit,
     * and only the key-typed handler checks it.
     */
    private int _maxWidth;
    private NumericInputChangeListener _l;
    /**
     * Kept so validate() can check replaced or pasted text per character; it is null if a null
     * filter was passed, leaving validate() with only its character pattern.
     */
    private NumberFilter _nf;

    public NumberBox(Format f) {
        this(f.filter());
    }

    /**
     * A null filter installs no key handler at all.
     */
    public NumberBox(NumberFilter f) {
        _nf = f;
        setFilter(f);
        setAlignment(Pos.CENTER_RIGHT);
    }

    protected void setFilter(final KeyPressFilter f) {
        if (f == null) {
            return;
        }

        setOnKeyTyped(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent event) {

                /*
                 * Get the character pressed
                 */
                String cs = event.getCharacter();
                // An event carrying no character is ignored and does not notify the listener.
                if (StringUtil.isEmptyOrNull(cs)) {
                    return;
                }
                char c = cs.charAt(0);

                /*
                 * Get text currently in field
                 */
                String v = getText();

                /*
                 * Was the max width defined?
                 */
                if (_maxWidth > 0) {
                    // At the limit the key is consumed; e.g. with _maxWidth 5 and text "12345" a
                    // sixth digit is blocked.
                    if (v.length() >= _maxWidth) {
                        event.consume();
                    }
                }

                /*
                 * Do we allow this input?
                 */
                if (!f.allow(v, c)) {
                    // Rejected keys are consumed and return early, so the listener hears only
                    // about accepted keys.
                    event.consume();
                    return;
                }

                /*
                 * Notify the change listener
                 */
                notifyListener();
            }
        });
    }

    private void notifyListener() {
        if (_l == null) {
            return;
        }
        // The listener call is handed to ApplicationThread.executeAsync instead of being made
        // inline, and _l is read when that task runs rather than when the key was typed.
        ApplicationThread.executeAsync(new Runnable() {
            @Override
            public void run() {
                _l.changed(NumberBox.this);
            }
        });
    }

    @Override
    public void replaceText(int start, int end, String text) {
        // Text that fails validate() is dropped whole, so a paste of "12a" inserts nothing rather
        // than "12".
        if (validate(text)) {
            super.replaceText(start, end, text);
        }
    }

    @Override
    public void replaceSelection(String text) {
        if (validate(text)) {
            super.replaceSelection(text);
        }
    }

    private boolean validate(String text) {
        // Each character must be one the filter takes at all, so integer boxes refuse "." and
        // unsigned ones "-".
        for (char c : text.toCharArray()) {
            if (_nf != null && !_nf.allow(null, c)) {
                return false;
            }
        }
        // An empty insert, as a deletion makes, always passes; otherwise only digits, '.' and '-'
        // may appear, so "1e3" is refused even if the filter took 'e'.
        return "".equals(text) || text.matches("[0-9.\\-]+");
    }

    @Override
    public void setEnabled(boolean enabled) {
        setDisable(!enabled);
    }

    @Override
    public String stringValue() {
        return getText();
    }

    /**
     * Returns the same Double as doubleValue(), so symbolic text comes back as a Double extreme,
     * not as a string.
     */
    public Object doubleOrSymbolicValue() {
        return doubleValue();
    }

    /**
     * -Double.MAX_VALUE and Double.MAX_VALUE are written as the symbolic texts that doubleValue()
     * maps back to them; other values use String.valueOf, e.g. 2.0 for 2.
     */
    @Override
    public void setValue(double value) {
        if (value == -Double.MAX_VALUE) {
            setText("-Infinity");
        } else if (value == Double.MAX_VALUE) {
            setText("Infinity");
        } else {
            setText(String.valueOf(value));
        }
    }

    /**
     * Long extremes become the symbolic texts that longValue() maps back; e.g.
     * setValue(Long.MAX_VALUE) writes "Infinity".
     */
    public void setValue(long value) {
        if (value == Long.MIN_VALUE) {
            setText("-Infinity");
        } else if (value == Long.MAX_VALUE) {
            setText("Infinity");
        } else {
            setText(String.valueOf(value));
        }
    }

    public void setValue(float value) {
        if (value == -Float.MAX_VALUE) {
            setText("-Infinity");
        } else if (value == Float.MAX_VALUE) {
            setText("Infinity");
        } else {
            setText(String.valueOf(value));
        }
    }

    @Override
    public void setValue(String value) {
        setText(value);
    }

    @Override
    public void addFocusHandler(ChangeListener<Boolean> focusHandler) {
        if (focusHandler == null) {
            return;
        }
        focusedProperty().addListener(focusHandler);
    }

    @Override
    public void enableValueMonitoring() {
    }

    @Override
    public boolean monitoredValueChanged() {
        return false;
    }

    /**
     * Only one change listener is kept; a later call replaces the earlier one.
     */
    @Override
    public void addChangeListener(NumericInputChangeListener listener) {
        _l = listener;
    }

    public Node widgetForStyling() {
        return null;
    }

    @Override
    public void setFocus(boolean focus) {
        requestFocus();
    }

    public void setFormSumbitOnEnter(FormSubmitOnEnter fse) {
        FormSubmitOnEnter.apply(this, fse);
    }

    /**
     * Returns the content of this text field as a Long
     */
    public Long longValue() {
        String val = stringValue();

        // Blank text reads as null; the symbolic texts match in any letter case and become the
        // Long extremes.
        if (StringUtil.isEmptyOrNullOrWhitespace(val)) {
            return null;
        }

        if (val.equalsIgnoreCase("-infinity")) {
            return Long.MIN_VALUE;
        }

        if (val.equalsIgnoreCase("infinity")) {
            return Long.MAX_VALUE;
        }

        // A lone minus, as left mid-entry, reads as 0; other text that is not a whole number, such
        // as "1.5", makes parseLong throw NumberFormatException.
        if (val.equals("-")) {
            return 0l;
        }

        return Long.parseLong(val);
    }

    /**
     * Returns the content of this text field as an Integer
     */
    public Integer intValue() {

        String val = stringValue();

        if (StringUtil.isEmptyOrNullOrWhitespace(val)) {
            return null;
        }

        // Symbolic texts map to the Integer extremes, so "Infinity" written by setValue(long)
        // reads here as Integer.MAX_VALUE.
        if (val.equalsIgnoreCase("-infinity")) {
            return Integer.MIN_VALUE;
        }

        if (val.equalsIgnoreCase("infinity")) {
            return Integer.MAX_VALUE;
        }

        if (val.equals("-")) {
            return 0;
        }

        // Whole numbers outside the int range, such as "3000000000", make parseInt throw
        // NumberFormatException.
        return Integer.parseInt(val);
    }

    /**
     * Returns the content of this text field as a Float
     */
    public Float floatValue() {
        String val = stringValue();

        if (StringUtil.isEmptyOrNullOrWhitespace(val)) {
            return null;
        }

        if (val.equalsIgnoreCase("-infinity")) {
            return -Float.MAX_VALUE;
        }

        if (val.equalsIgnoreCase("infinity")) {
            return Float.MAX_VALUE;
        }

        if (val.equals("-")) {
            return 0f;
        }

        return Float.parseFloat(val);
    }

    /**
     * Returns the content of this text field as a Double
     */
    public Double doubleValue() {

        String val = stringValue();

        if (StringUtil.isEmptyOrNullOrWhitespace(val)) {
            return null;
        }

        if (val.equalsIgnoreCase("-infinity")) {
            return -Double.MAX_VALUE;
        }

        if (val.equalsIgnoreCase("infinity")) {
            return Double.MAX_VALUE;
        }

        if (val.equals("-")) {
            return 0d;
        }

        return Double.parseDouble(val);
    }

    /**
     * Applies only to typed keys; setValue and replaced text are not length-checked.
     */
    public void setMaxContentWidth(int maxWidth) {
        _maxWidth = maxWidth;
    }
}
