/*
 * Edits a long through a Spinner with an editable, right-aligned text field. The custom value
 * factory steps within lower and upper and clamps at either bound, including when the step
 * overflows. A typed key is consumed when it would make the text not a long, or longer than the
 * maximum content width, or when the NumberFilter refuses it. After each step or key,
 * notifyUpdated waits 100 ms and then, on the application thread, parses the editor text back into
 * the value factory, moves the caret to the end and calls the single change listener.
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
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;

public class IntegerSpinner extends Spinner<Long> implements NumericInput {

    /**
     * A maximum of 0 or less means typing is not limited by length.
     */
    private int _maxWidth;
    /**
     * Only one listener is kept; addChangeListener replaces it.
     */
    private NumericInputChangeListener _l;
    private SpinnerValueFactory<Long> _vf;
    private TextField _tf;
    
    public IntegerSpinner(Long init) {
        // The full long range with no filter.
        this(init, null, Long.MIN_VALUE, Long.MAX_VALUE);
    }
    
    public IntegerSpinner(NumberFilter f) {
        this(null, f, Long.MIN_VALUE, Long.MAX_VALUE);
    }
    
    public IntegerSpinner(Long init, NumberFilter f, long lower, long upper) {
        _vf = new SpinnerValueFactory<Long>() {

            @Override
            public void decrement(int steps) {
                Long oldV = getValue();
                // An empty spinner goes to lower on a step in either direction; for example, with
                // lower 0 the first increment gives 0, not 1.
                if (oldV == null) {
                    setValue(lower);
                } else {
                    long newV = oldV - steps;
                    // Clamped at lower. For example, value 3, steps 5 and lower 0 give 0. A step
                    // below Long.MIN_VALUE wraps round to a larger value, and is clamped too.
                    newV = newV > lower && newV <= oldV ? newV : lower;
                    setValue(newV);
                }
                notifyUpdated();
            }

            @Override
            public void increment(int steps) {
                Long oldV = getValue();
                if (oldV == null) {
                    setValue(lower);
                } else {
                    long newV = oldV + steps;
                    // Mirrors decrement: value 8, steps 5 and upper 10 give 10, and a sum that
                    // wraps past Long.MAX_VALUE becomes smaller than the old value and is clamped
                    // to upper as well.
                    newV = newV < upper && newV >= oldV ? newV : upper;
                    setValue(newV);
                }
                notifyUpdated();
            }            
        };
        setValueFactory(_vf);
        setEditable(true);
        // The initial value is set only after the factory is installed, and only when one is
        // given.
        if (init != null) {
            _vf.setValue(init);
        }
        _tf = getEditor();
        _tf.setAlignment(Pos.CENTER_RIGHT);
        setFilter(f);
    }

    protected void setFilter(KeyPressFilter f) {
        _tf.setOnKeyTyped(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent event) {
                String cs = event.getCharacter();
                if (!StringUtil.isEmptyOrNull(cs)) {
                    char c = cs.charAt(0);
                    String v = _tf.getText();
                    //don't allow non-numeric field values
                    try {
                        // Tests the text with the character appended at the end, wherever the
                        // caret is; for example, "12" then '3' gives 123, which is allowed, while
                        // '-' typed into an empty field gives "-", which fails to parse, so a
                        // minus sign cannot be typed first.
                        Long.valueOf(v + c);
                    } catch (NumberFormatException nfe) {
                        event.consume();
                        return;
                    }
                    //don't allow characters which take the content width above
                    //the width of the input
                    if (_maxWidth > 0) {
                        // Counts characters, so with a maximum of 3 a fourth digit is refused.
                        if (v.length() >= _maxWidth) {
                            event.consume();
                        }
                    }
                    //don't allow characters which are not allowed by the filter
                    if (f != null) {
                        if (!f.allow(v, c)) {
                            event.consume();
                        }
                    }
                }
                // Runs even when the key was consumed, so the value is resynchronised from the
                // text either way.
                notifyUpdated();
            }
        });
    }

    private void notifyUpdated() {
        ApplicationThread.executeAsync(new Runnable() {

            @Override
            public void run() {
                // A blank editor sets a null value.
                _vf.setValue(longValue());
                _tf.positionCaret(Integer.MAX_VALUE);
                if (_l != null) {
                    _l.changed(IntegerSpinner.this);
                }
            }
        }, 100L);
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        setDisable(!enabled);
    }

    @Override
    public String stringValue() {
        return _tf.getText();
    }

    @Override
    public Object doubleOrSymbolicValue() {
        return doubleValue();
    }

    @Override
    public Double doubleValue() {
        String v = stringValue();
        if (StringUtil.isEmptyOrNullOrWhitespace(v)) {
            return null;
        }
        return Double.parseDouble(v);
    }

    public Integer intValue() {
        String v = stringValue();
        if (StringUtil.isEmptyOrNullOrWhitespace(v)) {
            return null;
        }
        // parseInt throws NumberFormatException for text outside the int range, even though the
        // spinner holds longs.
        return Integer.parseInt(v);
    }
    
    public Long longValue() {
        String v = stringValue();
        if (StringUtil.isEmptyOrNullOrWhitespace(v)) {
            return null;
        }
        return Long.parseLong(v);
    }
    
    @Override
    public void setValue(double value) {
        // Rounds to the nearest long, with halves going up: 2.5 gives 3 and -2.5 gives -2.
        _vf.setValue(Math.round(value));
    }

    @Override
    public void setValue(String value) {
        // Text that is not a long throws NumberFormatException.
        _vf.setValue(Long.parseLong(value));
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

    @Override
    public void addChangeListener(NumericInputChangeListener listener) {
        _l = listener;
    }

    @Override
    public void setFocus(boolean focus) {
        // The flag is ignored, so false still requests focus.
        requestFocus();
    }

    @Override
    public void selectAll() {
        _tf.selectAll();
    }

    @Override
    public void setFormSumbitOnEnter(FormSubmitOnEnter fse) {
    }

    @Override
    public Node widgetForStyling() {
        return null;
    }

    /**
     * Limits the number of characters typed; see setFilter.
     */
    public void setMaxContentWidth(int maxWidth) {
        _maxWidth = maxWidth;
    }
}
