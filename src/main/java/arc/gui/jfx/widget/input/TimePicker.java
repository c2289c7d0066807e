package arc.gui.jfx.widget.input;

import arc.utils.StringUtil;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.function.UnaryOperator;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.input.InputEvent;
import javafx.util.StringConverter;

/**
 * Widget that allows to choose a time among the hours, minutes, and seconds.
 */
public class TimePicker extends Spinner<LocalTime> {

    /**
     * Choices of hours, minutes, seconds.
     */
    enum Mode {
        /**
         * Hours.
         */
        HOURS {
            @Override
            LocalTime increment(LocalTime time, int steps) {
                // LocalTime arithmetic wraps at midnight: 23:30 plus 1 hour gives 00:30, with no
                // carry into a date.
                return nonNullTime(time).plusHours(steps);
            }

            @Override
            void select(TimePicker spinner, boolean includeSeconds) {
                // The hours field runs from the start of the text up to the first colon.
                int index = spinner.getEditor().getText().indexOf(':');
                spinner.getEditor().selectRange(0, index);
            }

        },

        /**
         * Minutes.
         */
        MINUTES {

            @Override
            LocalTime increment(LocalTime time, int steps) {
                return nonNullTime(time).plusMinutes(steps);
            }

            @Override
            void select(TimePicker spinner, boolean includeSeconds) {
                String txt = spinner.getEditor().getText();
                int hrIndex = txt.indexOf(':');
                // Without seconds, minutes run to the end of the text; with seconds, they run to
                // the second colon.
                int minIndex = includeSeconds ? txt.indexOf(':', hrIndex + 1) : txt.length();
                spinner.getEditor().selectRange(hrIndex + 1, minIndex);
            }

        },

        /**
         * Seconds.
         */
        SECONDS {

            @Override
            LocalTime increment(LocalTime time, int steps) {
                return nonNullTime(time).plusSeconds(steps);
            }

            @Override
            void select(TimePicker spinner, boolean includeSecond) {
                // The seconds field is whatever follows the last colon.
                int index = spinner.getEditor().getText().lastIndexOf(':');
                spinner.getEditor().selectRange(index + 1, spinner.getEditor().getText().length());
            }

        };

        /**
         * Increments the sub-field by the given amount of {@code steps}.
         *
         * @param time
         *            to be changed
         * @param steps
         *            number of steps to increment
         * @return new time with incremented hour, minute or second
         */
        abstract LocalTime increment(LocalTime time, int steps);

        /**
         * Decrements the sub-field by the given amount of {@code steps}.
         *
         * @param time
         *            to be changed
         * @param steps
         *            number of steps to decrement
         * @return new time with decremented hour, minute or second
         */
        LocalTime decrement(LocalTime time, int steps) {
            return increment(time, -steps);
        }

        /**
         * Selects the corresponding hours, minutes, seconds in the text.
         *
         * @param spinner
         *            the spinner
         * @param includeSeconds
         *            {@code true} if seconds are included
         */
        abstract void select(TimePicker spinner, boolean includeSeconds);

        /**
         * A null value is stepped from the current time instead of failing.
         */
        private static LocalTime nonNullTime(LocalTime time) {
            if (time == null) {
                return LocalTime.now();
            }
            return time;
        }

    };

    /**
     * HH gives a zero-padded 24-hour field, e.g. 09:05.
     */
    static final DateTimeFormatter FORMATTER_WITHOUT_SECONDS = DateTimeFormatter.ofPattern("HH:mm");

    static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("HH:mm:ss");

    /**
     * The sub-field that the spinner arrows change; it follows the caret, and the field is
     * selected whenever it changes.
     */
    private final ObjectProperty<Mode> _mode;

    private boolean _includeSeconds;

    private SpinnerValueFactory<LocalTime> _valueFactory;

    /**
     * Constructs a TimePicker with the current time as initial value and with editable text.
     */
    public TimePicker() {
        this(LocalTime.now(), true);
    }

    /**
     * Constructs a TimePicker with the specified initial local time value.
     *
     * @param time
     *            initial time
     * @param includeSeconds
     *            if {@code true}, seconds will be included
     */
    public TimePicker(LocalTime time, boolean includeSeconds) {
        _mode = new SimpleObjectProperty<>(Mode.HOURS);
        _includeSeconds = includeSeconds;

        // The field is wider when the extra ":ss" is shown.
        setPrefWidth(_includeSeconds ? 100 : 80);
        setEditable(true);

        StringConverter<LocalTime> localTimeConverter = new StringConverter<LocalTime>() {

            @Override
            public String toString(LocalTime time) {
                return format(time);
            }

            @Override
            public LocalTime fromString(String string) {
                // get hours, minutes & seconds
                String[] tokens = string.split(":");
                // Missing or empty fields count as 0, so "" parses to 00:00:00 rather than null,
                // and "7" parses to 07:00.
                int hours = getIntField(tokens, 0);
                int minutes = getIntField(tokens, 1);
                int seconds = _includeSeconds ? getIntField(tokens, 2) : 0;

                // calculate cumulative value in seconds
                int totalSeconds = seconds + 60 * (minutes + 60 * hours);
                // Overflow carries upward and hours wrap at 24: "1:75" is 8100 seconds, giving
                // 02:15; "25:00" gives 01:00; "0:0:90" gives 00:01:30.
                return LocalTime.of(totalSeconds / 3600 % 24, totalSeconds / 60 % 60, seconds % 60);
            }

            private int getIntField(String[] tokens, int index) {
                if (tokens.length > index && !tokens[index].trim().isEmpty()) {
                    return Integer.parseInt(tokens[index].trim());
                }
                return 0;
            }

        };

        // restrict the key input to digits and colon with 2 digits for each field
        String tPattern = includeSeconds ? "[0-9]{0,2}:[0-9]{0,2}:[0-9]{0,2}"
                : "[0-9]{0,2}:[0-9]{0,2}";
        TextFormatter<LocalTime> textFormatter = new TextFormatter<>(localTimeConverter, time,
                new UnaryOperator<TextFormatter.Change>() {
                    @Override
                    public TextFormatter.Change apply(TextFormatter.Change c) {
                        String newText = c.getControlNewText();
                        // An edit is rejected if its result doesn't match the pattern, unless the
                        // result is blank. The colons must therefore stay, and each field holds at
                        // most two digits.
                        if (!newText.matches(tPattern) && !StringUtil.isEmptyOrNullOrWhitespace(newText)) {
                            return null;
                        }
                        return c;
                    }
                });

        // Each arrow step changes only the sub-field named by _mode. That field is selected again
        // afterwards, so the next step acts on the same field.
        _valueFactory = new SpinnerValueFactory<LocalTime>() {
            {
                setConverter(localTimeConverter);
                setValue(time);
            }

            @Override
            public void decrement(int steps) {
                setValue(_mode.get().decrement(getValue(), steps));
                _mode.get().select(TimePicker.this, _includeSeconds);
            }

            @Override
            public void increment(int steps) {
                setValue(_mode.get().increment(getValue(), steps));
                _mode.get().select(TimePicker.this, _includeSeconds);
            }
        };

        setValueFactory(_valueFactory);
        getEditor().setTextFormatter(textFormatter);
        // Any input event on the editor re-derives the mode from the caret. At or before the first
        // colon means hours, and past the second colon means seconds (only when seconds are
        // shown). Anywhere else means minutes.
        getEditor().addEventHandler(InputEvent.ANY, new EventHandler<InputEvent>() {
            @Override
            public void handle(InputEvent event) {
                TextField f = getEditor();
                String txt = f.getText();
                int caretPos = f.getCaretPosition();
                int hrIndex = txt.indexOf(':');
                int minIndex = txt.indexOf(':', hrIndex + 1);
                if (caretPos <= hrIndex) {
                    _mode.set(Mode.HOURS);
                } else if (caretPos > minIndex && _includeSeconds) {
                    _mode.set(Mode.SECONDS);
                } else {
                    _mode.set(Mode.MINUTES);
                }
            }
        });
        // This fires only when the mode actually changes, so moving the caret within one field
        // doesn't reselect it.
        _mode.addListener(new ChangeListener<Mode>() {
            @Override
            public void changed(ObservableValue<? extends Mode> observable, Mode oldValue, Mode newValue) {
                newValue.select(TimePicker.this, _includeSeconds);
            }
        });
    }

    /**
     * returns {@code mode} property.
     *
     * @return {@code mode} property
     */
    public ObjectProperty<Mode> modeProperty() {
        return _mode;
    }

    /**
     * returns mode.
     *
     * @return mode
     */
    public final Mode getMode() {
        return modeProperty().get();
    }

    /**
     * sets mode.
     *
     * @param mode
     *            to set the hour, minute or second
     */
    public final void setMode(Mode mode) {
        modeProperty().set(mode);
    }

    /**
     * Sets the supplied local time and updates the value factory.
     *
     * @param time
     *            to set
     */
    public void setTime(LocalTime time) {
        // Both the editor text and the value are set; null leaves an empty editor and a null
        // value.
        getEditor().setText(format(time));
        _valueFactory.setValue(time);
    }

    /**
     * Clears the time.
     */
    public void clear() {
        setTime(null);
    }

    private String format(LocalTime time) {
        // Null formats as empty text, which is how clear() leaves the editor blank.
        if (time == null) {
            return "";
        }
        return _includeSeconds ?
                FORMATTER.format(time) : FORMATTER_WITHOUT_SECONDS.format(time);
    }
}
