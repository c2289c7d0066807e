/*
 * Builds a date input for a date-typed field: a DatePicker alone, or a DatePicker beside a
 * TimePicker when the type includes time. Both forms format and parse text with DATE_FORAMTTER. In
 * the date-time form, date edits go through setValue, which reads the editor text and the picker's
 * time. Time edits join the new time with the picked date, and DateTime.dateFrom combines each
 * pair before it is written to the field. The date-only form writes the picker's LocalDate
 * straight to the field.
 */
package arc.gui.jfx.form.item;

import arc.exception.ThrowableUtil;
import arc.gui.form.Field;
import arc.gui.form.Form;
import arc.gui.jfx.widget.input.TimePicker;
import arc.mf.client.util.DateTime;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.dtype.DateType;
import arc.utils.ObjectUtil;
import arc.utils.StringUtil;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.DatePicker;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.util.StringConverter;

public class DateTypeFormItem implements FormItem<Object> {

	@Override
	public Region create(Form form, Field<Object> f, FormItemFocusListener fl,
			FormSubmitOnEnter fse) {

		DateType dt = (DateType) (f.definition().type());
		if (dt.includesTime()) {
			return dateTimeWidget(form, f, fl, fse, dt);
		} else {
			return dateWidget(form, f, fl, fse, dt);
		}
	}

	private Region dateTimeWidget(final Form form, final Field<Object> f,
			FormItemFocusListener fl, final FormSubmitOnEnter fse, DateType type) {

		Object val = f.value();

		LocalDate date = null;
		LocalTime time = null;

		// A null field value leaves both pickers empty.
		if (val != null) {
			date = DateTime.dateFrom(val);
			time = DateTime.timeFrom(val);
		}

		final TimePicker tp = new TimePicker(time, type.includeSeconds());
		final DatePicker dp = new DatePicker(date);
		dp.setPrefWidth(130.0);

		dp.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				ThrowableUtil.runWithError("DatePicker action event", new ThrowableUtil.RunnableWithError() {
					@Override
					public void run() throws Throwable {
						setValue(tp, dp, f);
					}});
			}
		});
		dp.getEditor().setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				// Deferred rather than run inline, because KEY_PRESSED fires before the typed
				// character reaches the editor text that setValue reads.
				ApplicationThread.executeWithErrorAsync("Key handler in DateTypeFormItem", new ThrowableUtil.RunnableWithError() {
					@Override
					public void run() throws Throwable {
						setValue(tp, dp, f);
					}});
			}
		});
		dp.setConverter(new StringConverter<LocalDate>() {
			@Override
			public String toString(LocalDate d) {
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

		tp.valueProperty().addListener(new ChangeListener<LocalTime>() {
			@Override
			public void changed(ObservableValue<? extends LocalTime> observable, LocalTime oldValue, final LocalTime newValue) {
				if (ObjectUtil.equals(oldValue, newValue)) {
					return;
				}

				ThrowableUtil.runWithError("Time picker value change", new ThrowableUtil.RunnableWithError() {
					@Override
					public void run() throws Throwable {
						LocalTime time = newValue;							
						LocalDate date = dp.getValue();
						// With no date picked yet, the new time is paired with today's date.
						if (date == null) {
							date = LocalDate.now();
						}
						f.setValue(DateTime.dateFrom(date, time));
					}});
			}});


		HBox hb = new HBox(dp,tp);
		hb.setSpacing(5);
		return hb;

	}

	/**
	 * Reads the editor text rather than the picker value, so it works on what was typed before the
	 * picker commits it. Blank text clears both the field and the time. A missing time becomes the
	 * current time and is shown in the time picker. Text that does not match DATE_FORAMTTER sets
	 * the field to null instead of throwing.
	 */
	private void setValue(TimePicker tp, DatePicker dp, Field<Object> f) throws Throwable {

		String date = dp.getEditor().getText();

		if (StringUtil.isEmptyOrNullOrWhitespace(date)) {
			f.setValue(null);
			tp.setTime(null);
			return;
		}

		LocalTime time = tp.getValue();
		if (time == null) {
			time = LocalTime.now();
			tp.setTime(time);
		}

		try {
			f.setValue(DateTime.dateFrom(LocalDate.parse(date, DATE_FORAMTTER), time));
		} catch (DateTimeParseException dtpe) {
			f.setValue(null);
		}
	}

	/**
	 * A two-digit day, abbreviated month name and four-digit year, joined by hyphens; the prompt
	 * text in dateWidget shows the same pattern.
	 */
	final static DateTimeFormatter DATE_FORAMTTER = DateTimeFormatter.ofPattern("dd-MMM-yyyy");

	private Region dateWidget(Form form, final Field<Object> f,
			FormItemFocusListener fl, final FormSubmitOnEnter fse, DateType type) {

		LocalDate date = DateTime.dateFrom(f.value());

		final DatePicker dp = new DatePicker(date);
		dp.setPrefWidth(130.0);

		dp.setPromptText("dd-MMM-yyyy");
		dp.setConverter(new StringConverter<LocalDate>() { 
			@Override
			public String toString(LocalDate d) {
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

		dp.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {

				ThrowableUtil.runWithError("DatePicker action event", new ThrowableUtil.RunnableWithError() {
					@Override
					public void run() throws Throwable {
						Object v = dp.getValue();
						f.setValue(v);
					}});

			}
		});

		// Only editable follows enabled, so a disabled field blocks typing while the picker itself
		// stays shown.
		dp.setEditable(f.enabled());
		dp.setVisible(f.visible());        
		return dp;
	}

}
