/*
 * Edits a java.util.Date in an HBox, with a DatePicker and, when time is included, a TimePicker
 * beside it. Dates are shown and parsed as dd-MMM-yyyy through one formatter. A value change, an
 * action or a loss of focus in either part calls notifyOfChangeInState, which tells every
 * registered StateChangeListener, so one edit may produce several notices. currentDateAndTime
 * reads the date editor's text rather than the picker's value, so typed text that has not been
 * committed is still read.
 */
package arc.gui.jfx.widget.input;

import arc.exception.ThrowableUtil;
import arc.mf.client.util.DateTime;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.StateChangeListenerRegistry;
import arc.utils.StringUtil;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.DatePicker;
import javafx.scene.layout.HBox;
import javafx.util.StringConverter;

public class DateTimePicker extends HBox {

    /**
     * Used both by the picker's converter and by currentDateAndTime, so text the picker shows
     * always parses back; month abbreviations follow the default locale.
     */
    final static DateTimeFormatter DATE_FORAMTTER = DateTimeFormatter.ofPattern("dd-MMM-yyyy");

    //form controls
    private TimePicker _tp;
    /**
     * _tp is created only when time is included, and every use of it is guarded by _includeTime.
     */
    private DatePicker _dp;
    private boolean _includeTime;
    
    //listener support
    private StateChangeListenerRegistry _l = new StateChangeListenerRegistry();

    public DateTimePicker() {
        // Starts empty, with time and seconds shown.
        this(null, true, true);
    }

    public DateTimePicker(Date d, boolean includeTime, boolean includeSeconds) {
        super(5);
        _includeTime = includeTime;
        // A null date leaves both parts empty.
        LocalDate date = null;
        LocalTime time = null;
        if (d != null) {
            date = DateTime.dateFrom(d);
            time = DateTime.timeFrom(d);
        }
        setupDate(date);
        getChildren().add(_dp);
        if (_includeTime) {
            setupTime(time, includeSeconds);
            getChildren().add(_tp);
        }

        // Splits the width 55/45 and takes 2.5 off each part to leave room for the 5-pixel
        // spacing; for example, 300 gives 162.5 and 132.5, which with the spacing adds up to 300.
        prefWidthProperty().addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                if (newValue != null) {
                    double w = newValue.doubleValue();
                    if (_includeTime) {
                        _dp.setPrefWidth((w * 0.55) - 2.5);
                        _tp.setPrefWidth((w * 0.45) - 2.5);
                    } else {
                        _dp.setPrefWidth(w);
                    }
                }
            }
        });
    }

    private void setupDate(LocalDate date) {
        _dp = new DatePicker(date);
        _dp.valueProperty().addListener(new ChangeListener<LocalDate>() {

            @Override
            public void changed(ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) {
                notifyOfChangeInState();
            }
        });
        _dp.setConverter(new StringConverter<LocalDate>() {

            @Override
            public String toString(LocalDate d) {
                // Null and empty text map to each other, so a cleared picker holds a null value.
                if (d == null) {
                    return null;
                }
                return DATE_FORAMTTER.format(d);
            }

            @Override
            public LocalDate fromString(String string) {
                if (StringUtil.isEmptyOrNull(string)) {
                    return null;
                }
                return LocalDate.parse(string, DATE_FORAMTTER);
            }
        });
        _dp.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                // Clearing the date text also clears the time, and setting a date with no time
                // sets midnight, so the two parts are either both empty or both filled.
                if (_includeTime) {
                    if (StringUtil.isEmptyOrNullOrWhitespace(_dp.getEditor().getText())) {
                        _tp.getEditor().clear();
                    } else {
                        if (_tp.getValue() == null) {
                            _tp.setTime(LocalTime.of(0, 0));
                        }
                    }
                }
                notifyOfChangeInState();
            }
        });
        _dp.focusedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Leaving the field notifies listeners even when the typed text was never
                // committed as a value.
                if (!newValue) {
                    notifyOfChangeInState();
                }
            }

        });
    }

    private void setupTime(LocalTime time, boolean includeSeconds) {
        _tp = new TimePicker(time, includeSeconds);
        _tp.valueProperty().addListener(new ChangeListener<LocalTime>() {

            @Override
            public void changed(ObservableValue<? extends LocalTime> observable, LocalTime oldValue, LocalTime newValue) {
                notifyOfChangeInState();
            }
        });
        _tp.focusedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    notifyOfChangeInState();
                }
            }

        });
    }

    /**
     * A null date clears both parts; otherwise the date and time are split out of it.
     */
    public void setDateAndTime(Date d) {
        if (d == null) {
            _dp.setValue(null);
            if (_includeTime) {
                _tp.clear();
            }
            return;
        }
        LocalDate date = DateTime.dateFrom(d);
        _dp.setValue(date);
        
        if (_includeTime) {
            LocalTime time = DateTime.timeFrom(d);
            _tp.setTime(time);
        }
        
    }

    
    /**
     * Returns null when there is no time part or no time has been set.
     */
    private LocalTime localTime() {
        if (!_includeTime) {
            return null;
        }
        LocalTime time = _tp.getValue();
        return time;
    }
    
    
    public Date currentDateAndTime() {
        LocalTime time = localTime();
        String date = _dp.getEditor().getText();
        // A blank date with no time gives null; a blank date with a time uses today, so 14:30 with
        // an empty date gives today at 14:30.
        if (StringUtil.isEmptyOrNullOrWhitespace(date)) {
            //no date so best we can do is return null
            if (time == null) {
                return null;
            }
            date = null;
        }
        Date d;
        try {
            // Text that does not match dd-MMM-yyyy makes the whole result null rather than
            // throwing.
            LocalDate ld = date == null ? LocalDate.now() : LocalDate.parse(date, DATE_FORAMTTER);
            d = DateTime.dateFrom(ld, time);
        } catch (DateTimeParseException dtpe) {
            d = null;
        }
        return d;
    }

    public void clear() {
        setDateAndTime(null);
    }

    private void notifyOfChangeInState() {
        // Runs the listeners through runWithError, under the label given here.
        ThrowableUtil.runWithError("DateTime picker value change", new ThrowableUtil.RunnableWithError() {

            @Override
            public void run() throws Throwable {
                _l.changed();
            }
        });
    }


    /**
     * Add a listener for changes in state
     */
    public void addListener(StateChangeListener l) {
        // Null listeners are ignored here and in removeListener.
        if (l == null) {
            return;
        }
        _l.add(l);
    }

    /**
     * Remove the listener for changes in state
     */
    public void removeListener(StateChangeListener l) {
        if (l == null) {
            return;
        }
        _l.remove(l);
    }

}
