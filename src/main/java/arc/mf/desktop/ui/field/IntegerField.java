package arc.mf.desktop.ui.field;

import arc.dtype.IntegerType;
import arc.utils.StringUtil;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.input.KeyEvent;

public class IntegerField extends Field {

    private static final String DIGIT = "0123456789";

    private int _min;
    private int _max;
    private IntegerProperty _value;
    private boolean _noValue = true;

    public IntegerField(Integer value) {

        // No bounds: the full int range is accepted, so clamping never applies.
        this(Integer.MIN_VALUE, Integer.MAX_VALUE, value);
    }

    public IntegerField(int min, int max) {

        this(min, max, null);
    }

    public IntegerField(int min, int max, Integer value) {

        _min = min;
        _max = max;
        _value = new SimpleIntegerProperty();
        if (value != null) {
            _value.setValue(value);
            _noValue = false;
        }

        /*
         * filter key input
         */
        this.setOnKeyTyped(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent ke) {
                if (ke.getCharacter().equals("-")) {
                    // A single minus sign is accepted only when negatives are in range; where it
                    // is typed is not checked.
                    if (_min < 0 && !getText().contains("-")) {
                        // '-' is allowed. Do nothing.
                    } else {
                        ke.consume();
                    }
                } else {
                    if (DIGIT.contains(ke.getCharacter())) {
                        // digit is allowed. Just do nothing.
                    } else {
                        // otherwise, characters are ignored.
                        ke.consume();
                    }
                }
            }
        });

        /*
         * refresh the cached value when the content changes.
         */
        this.textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue) {
                if (StringUtil.isEmptyOrNull(newValue)) {
                    _value.setValue(null);
                    _noValue = true;
                } else {
                    try {
                        int v = IntegerType.intValue(newValue);
                        // Input above max, or negative input below min, is clamped, e.g. typing 150
                        // with max 100 replaces the text with 100; that setText re-enters this
                        // listener, which then finds the value in range.
                        if (v < _min && v < 0) {
                            v = _min;
                            setText(String.valueOf(v));
                        } else if (v < _min) {
                            // partial entry below the minimum: left as typed, without a value.
                            _noValue = true;
                            return;
                        } else if (v > _max) {
                            v = _max;
                            setText(String.valueOf(v));
                        }
                        _value.set(v);
                        _noValue = false;
                    } catch (Throwable t) {
                        _value.setValue(null);
                        _noValue = true;
                        // parse error. Just set the value to null.
                    }
                }
            }

        });

    }

    @Override
    public boolean hasValue() {

        // Reports on the text, not the parsed value, so unparsable text still counts.
        return !StringUtil.isEmptyOrNull(getText());
    }

    public Integer intValue() {

        Number v = _value.getValue();
        return (v == null || _noValue) ? null : v.intValue();
    }

    public void setValue(Integer v) {

        _value.setValue(v);
        _noValue = v == null;
        // Setting the text also runs the listener, which checks the value against min..max.
        setText(v == null ? "" : v.toString());
    }

    public IntegerProperty intValueProperty() {

        return _value;
    }

}
