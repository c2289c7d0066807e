/*
 * Shows a string field. Types with unlimited lines or more than one line are handed to
 * TextTypeFormItem, and single-line types get a TextField built by createWidgetFor. That field
 * cuts text to the maximum length, maps empty text to null and applies the type's case rule before
 * writing to the field. A render listener copies field changes back to the control.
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
import arc.mf.dtype.StringType;
import arc.utils.ObjectUtil;
import arc.utils.StringUtil;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;
import javafx.scene.layout.Region;

public class StringTypeFormItem implements FormItem<String> {

	@Override
    public Region create(Form form, Field<String> f, FormItemFocusListener fl, FormSubmitOnEnter fse) {

		StringType type = (StringType) f.definition().type();
		if (type.unlimitedNumberOfLines()) {
			// The last argument is 60 for unlimited lines and 20 per line otherwise, so 3 lines
			// also gives 60.
			return TextTypeFormItem.createWidgetFor(form, f, fl, type.minLength(), type.maxLength(), 60);
		} else if (type.numberOfLines() == 1) {
			return createWidgetFor(form, f, fl, fse);
		} else {
			return TextTypeFormItem.createWidgetFor(form, f, fl, type.minLength(), type.maxLength(), 20 * type.numberOfLines());
		}
	}

	protected static Region createWidgetFor(Form form, Field<String> f, FormItemFocusListener fl, FormSubmitOnEnter fse) {

		final StringType type = (StringType) f.definition().type();

		final TextField text = new TextField();
		FormItemStyle.applyReadWriteTo(text);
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
		text.editableProperty().set(f.enabled());
		text.visibleProperty().set(f.visible());
		if (f.value() != null) {
			text.setText(f.value().toString());
		}

		// A display length of 0 falls back to 20 characters, which at 7 pixels each gives 140.
		int w = type.displayLength();
		if (w == 0) {
			w = 20;
		}
		FieldRenderOptions ro = f.renderOptions();
		if ((ro != null) && (ro.width() != null)) {
			Dimension roWidth = ro.width();
			// A NormalizedDimension is transformed with positive infinity and used as is; any
			// other dimension is transformed with 1 and truncated to int.
			if (roWidth instanceof NormalizedDimension) {
				text.setPrefWidth(roWidth.transform(Double.POSITIVE_INFINITY));
			} else {
				text.setPrefWidth((int) roWidth.transform(1));
			}
		} else {
			text.setPrefWidth(w * 7);
		}

		final int maxLength = type.maxLength();
		// Integer.MAX_VALUE counts as no limit, so no length listener is attached.
		if (maxLength < Integer.MAX_VALUE) {
			text.lengthProperty().addListener(new ChangeListener<Number>() {
				@Override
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
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, final String vv) {
				if (ObjectUtil.equals(oldValue, vv)) {
					return;
				}
				ThrowableUtil.runWithError("StringTypeFormItem text changed", new ThrowableUtil.RunnableWithError() {
					@Override
					public void run() throws Throwable {
						// Reformat value for case setting
						String v = vv;
						// Empty text maps to null, so clearing the box clears the field.
						if ((v == null) || v.equals("")) {
							// Mapping this to the null value
							f.setValue(null);
						} else {
							// The case rule changes only the value sent to the field; if the form
							// then reports a value change, itemValueChanged sees "ABC" differ from
							// "abc" and rewrites the text.
							switch (type.caseRestriction()) {
							case UPPER:
								v = v.toUpperCase();
								break;
							case LOWER:
								v = v.toLowerCase();
								break;
							case TITLE:
								// For " foo ", restoreLeadingAndTrailingSpaces puts back one space
								// on each side of the capitalised result.
								String calitalised = StringUtil.capitalise(v);
								v = restoreLeadingAndTrailingSpaces(v, calitalised);
								break;
							default:
								break;
							}
							// Reset value on underlying item
							f.setValue(v);
						}
					}
				});
			}
		});

		form.addRenderListener(f, new FormItemListener<String>() {

			@Override
			public void itemPropertyChanged(arc.gui.form.FormItem<String> f, arc.gui.form.FormItem.Property property) {
				switch (property) {
				case VISIBILITY:
					text.setVisible(f.visible());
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
					break;
				default:
					break;
				}
			}

			@Override
			public void itemValueChanged(arc.gui.form.FormItem<String> f) {
				// The equality check stops the text listener from writing the same value back to
				// the field in a loop.
				if (!ObjectUtil.equals(f.value(), text.getText())) {
					text.textProperty().set(f.valueAsString());
				}
			}
		});

		FormSubmitOnEnter.apply(text, fse);

		return text;
	}
	
	/**
	 * Counts characters at or below ' ' at each end of the original, such as spaces, tabs and
	 * newlines, and pads the capitalised value with that many plain spaces; a leading tab
	 * therefore comes back as a space.
	 */
	private static String restoreLeadingAndTrailingSpaces(String original, String capitalised) {
		// Pad the capitalised value with the leading and trailing whitespace
		// counts of the original string
		int len = original.length();
		int leading = 0;
		int trailing = 0;

		char val[] = original.toCharArray();

		while ((leading < len) && (val[leading] <= ' ')) {
			leading++;
		}
		while ((trailing < len) && (val[len - trailing - 1] <= ' ')) {
			trailing++;
		}
		StringBuffer sb = new StringBuffer();
		// With no edge whitespace, the capitalised value is returned as is. With text that is only
		// whitespace, both counts equal len, so the original is returned rather than padded twice.
		if (leading == 0 && trailing == 0) {
			return capitalised;
		} else if (leading == len) {
			return original;
		}

		// "  ab " gives leading 2 and trailing 1, so the result is two spaces, the capitalised
		// value, then one space.
		for (int i = 0; i < leading; i++) {
			sb.append(" ");
		}
		sb.append(capitalised);
		for (int i = 0; i < trailing; i++) {
			sb.append(" ");
		}
		return sb.toString();
	}
}
