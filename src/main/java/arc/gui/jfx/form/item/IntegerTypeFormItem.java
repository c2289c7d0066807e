/*
 * Builds an integer spinner for a form field whose type is an integer, long or asset type, and
 * keeps the spinner and the field in step in both directions. create takes the bounds from the
 * field's type through type, min and max, and sizes the box by digit count. It seeds the box from
 * the field value and pushes every edit back through value, so the field receives a Long or an
 * Integer to match its type. A render listener on the form copies later visibility, enabled,
 * focus, select and value changes from the field onto the box. Asset types are handled as
 * IntegerType.POSITIVE_ONE.
 */
package arc.gui.jfx.form.item;

import arc.gui.form.Field;
import arc.gui.form.FieldRenderOptions;
import arc.gui.form.Form;
import arc.gui.form.FormItemListener;
import arc.gui.jfx.form.FormItemFactory;
import arc.gui.jfx.widget.input.IntegerSpinner;
import arc.gui.jfx.widget.input.NumberBox;
import arc.gui.jfx.widget.input.NumericInput;
import arc.gui.jfx.widget.input.NumericInputChangeListener;
import arc.mf.dtype.AssetType;
import arc.mf.dtype.DataType;
import arc.mf.dtype.IntegerType;
import arc.mf.dtype.LongType;
import arc.mf.dtype.NumericDataType;
import arc.utils.ObjectUtil;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.layout.Region;

/**
 * 
 * This class provides a JavaFX implementation for rendering and interact 
 * with an Integer/AssetType or Long data type field.
 * 
 *
 */
public class IntegerTypeFormItem implements FormItem {

	@Override
	public Region create(Form form, Field f, FormItemFocusListener fl, FormSubmitOnEnter fse) {

		final IntegerSpinner nb = createNumberBox(f);
		if (fl != null) {
			nb.focusedProperty().addListener(new ChangeListener<Boolean>() {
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

		FormItemStyle.applyReadWriteTo(nb);

		int w;
		NumericDataType type = type(f);
		// The larger magnitude of the two bounds sets the digit count; for example min -100 and
		// max 50 give 100.
		long range = Math.max(Math.abs(min(type)), max(type));
		// Counts digits: 100 gives log10 2.0 + 1 = 3.0, which has no fraction, so w stays 3; 50
		// gives 2.699, which truncates to 2 and is then bumped to 3.
		double nbDigits = Math.log10(range)+1;
		w = (int)nbDigits;
		if (nbDigits-w>0){
			nbDigits+=1;
			w++;
		}
		// With min -100 and max 50, w becomes 3 + 1 = 4.
		if (min(type) < 0) {
			// Add space for the minus sign
			w++;
		}
		
		boolean setWidth = true;
		FieldRenderOptions fops = f.renderOptions();
		// A width from the render options replaces the digit-based width; its transform(1.0)
		// result is cast to int.
		if ((fops != null) && (fops.width() != null)) {
			nb.setPrefWidth((int) fops.width().transform(1.0));
			setWidth = false;
		}
		if (setWidth) {
			// Allows 10 pixels per character, so w = 4 gives 40.
			nb.setPrefWidth(w * 10);
		}
		
		// The content width is capped at w characters even when the render options set the
		// preferred width.
		nb.setMaxContentWidth(w);

		nb.setEnabled(f.enabled());
		nb.setVisible(f.visible());

		// Long and Integer values go in as numbers; any other value goes in through the field's
		// string form.
		Object o = f.value();
		if (o != null) {
			if (o instanceof Long) {

				nb.setValue(((Long) o).longValue());

			} else if (o instanceof Integer) {

				nb.setValue(((Integer) o).longValue());

			} else {

				nb.setValue(f.valueAsString());

			}
		}
		// Converts the box to the field's type; a NumberFormatException marks the field invalid
		// and quotes the box text, and any other Throwable marks it invalid with its message.
		final EventHandler<ActionEvent> ah = new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				try {
					f.setValue(value(nb, type));
				} catch (final NumberFormatException nfe) {
					f.markInvalid("Not a valid integer:  " + nb.stringValue());
				} catch (final Throwable t) {
					f.markInvalid(t.getMessage());
				}
			}

		};
		nb.addChangeListener(new NumericInputChangeListener() {

			@Override
			public void changed(NumericInput nb) {
				// Each numeric change runs the same handler with a null event, which handle never
				// reads.
				ah.handle(null);

			}
		});

		nb.enableValueMonitoring();

		form.addRenderListener(f, new FormItemListener() {

			@Override
			public void itemPropertyChanged(arc.gui.form.FormItem f, arc.gui.form.FormItem.Property property) {
				switch (property) {
				case VISIBILITY:
					nb.setVisible(f.visible());
					break;
				case ENABLED:
					nb.setEnabled(f.enabled());
					FormItemFactory.updateStyle(nb, f);
					break;
				case FOCUS:
					nb.setFocus(f.focus());
					break;
				case SELECT:
					nb.selectAll();
					break;
				default:
					break;
				}
			}

			@Override
			public void itemValueChanged(arc.gui.form.FormItem f) {
				// Rewrites the box only when the field value differs from the box's typed value
				// and the box reports no monitored change.
				if (!ObjectUtil.equals(f.value(), value(nb, type)) && !nb.monitoredValueChanged()) {
					nb.setValue(f.valueAsString());
				}
			}
		});

		FormSubmitOnEnter.apply(nb.getEditor(), fse);

		return nb;
	}

	/**
	 * Asset types map to a positive integer type; any other type is cast, so a non-numeric type
	 * throws ClassCastException.
	 */
	private static NumericDataType type(Field f) {
		DataType t = f.definition().type();
		if (t instanceof AssetType) {
			return IntegerType.POSITIVE_ONE;
		}
		return (NumericDataType) t;
	}

	/**
	 * A Number seeds the box through longValue; anything else goes through Long.decode, which
	 * accepts forms such as "-42" or "0x2A" and throws NumberFormatException otherwise. A negative
	 * minimum selects the signed filter.
	 */
	private static IntegerSpinner createNumberBox(Field f) {
		NumericDataType dt = type(f);
		Object o = f.value();
		Long init = null;
		if (o != null) {
			if (o instanceof Number) {
				init = ((Number) o).longValue();
			} else {
				init = Long.decode(o.toString());
			}
		}
		long min = min(dt);
		long max = max(dt);
		if (min < 0) {
			return new IntegerSpinner(init, NumberBox.Format.SIGNED_INTEGER.filter(), min, max);
		} else {
			return new IntegerSpinner(init, NumberBox.Format.UNSIGNED_INTEGER.filter(), min, max);
		}
	}

	/**
	 * Types other than IntegerType and LongType give Long.MIN_VALUE, which leaves the lower bound
	 * open.
	 */
	private static long min(DataType dt) {
		if (dt instanceof IntegerType) {
			IntegerType t = (IntegerType) dt;
			return t.minimum();
		} else if (dt instanceof LongType) {
			LongType t = (LongType) dt;
			return t.minimum();
		} else {
			return Long.MIN_VALUE;
		}
	}

	/**
	 * The box's number as the field's type: a Long for a LongType, else an Integer.
	 */
	private static Object value(IntegerSpinner nb, DataType type) {
		if (type instanceof LongType) {
			return nb.longValue();
		}
		return nb.intValue();
	}

	/**
	 * Types other than IntegerType and LongType give Long.MAX_VALUE, which leaves the upper bound
	 * open.
	 */
	private static long max(DataType dt) {
		if (dt instanceof IntegerType) {
			IntegerType t = (IntegerType) dt;
			return t.maximum();
		} else if (dt instanceof LongType) {
			LongType t = (LongType) dt;
			return t.maximum();
		} else {
			return Long.MAX_VALUE;
		}
	}

}
