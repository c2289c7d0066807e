/*
 * Shows an integer-with-unit field as a spinner next to a unit combo box inside an HBox. An edit
 * in either control runs one handler, which reads both controls and sets the field to the type's
 * convert of the number and the unit. At creation, a Number value is shown with the type's
 * unitUnit, and a string value is split into a number and a unit by the type. No render or focus
 * listener is registered here, so later changes to the field are not shown in the controls.
 */
package arc.gui.jfx.form.item;

import arc.exception.ThrowableUtil;
import arc.gui.form.Field;
import arc.gui.form.Form;
import arc.gui.jfx.widget.input.IntegerSpinner;
import arc.gui.jfx.widget.input.NumberBox;
import arc.gui.jfx.widget.input.NumericInput;
import arc.gui.jfx.widget.input.NumericInputChangeListener;
import arc.mf.dtype.IntegerType;
import arc.mf.dtype.IntegerWithUnitType;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

public class IntegerWithUnitFormItem implements FormItem<Object> {

	@Override
    public Region create(Form form, final Field<Object> f, FormItemFocusListener fl, FormSubmitOnEnter fse) {
				
		final IntegerWithUnitType nt = (IntegerWithUnitType) f.definition().type();
		// Starts empty, with bounds from 1 to Long.MAX_VALUE, even though the filter is the signed
		// one.
		final IntegerSpinner nb = new IntegerSpinner(null, NumberBox.Format.SIGNED_INTEGER.filter(), 1, Long.MAX_VALUE);
			
		final ComboBox<String> cb = new ComboBox<String>();
		cb.getItems().addAll(nt.units());
		
		final EventHandler<ActionEvent> ah = new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				// Both controls are read on every event, so changing only the unit converts the
				// current number again.
				ThrowableUtil.runWithError("Integer with unit event handler", new ThrowableUtil.RunnableWithError() {
					
					@Override
					public void run() throws Throwable {
						Long v = nb.longValue();
						String u = cb.getValue();
						f.setValue(nt.convert(v, u));
					}
				});
			}
		};
		nb.addChangeListener(new NumericInputChangeListener() {
			
			@Override
			public void changed(NumericInput nb) {
				ah.handle(null);
				
			}
		});
		nb.setPrefWidth(110);
		
		// Selecting a unit runs the same handler as a number change.
		cb.setOnAction(ah);
		cb.setPrefWidth(100);
		
		Object val = f.value();
		if (val != null) {
			if (val instanceof Number) {
				nb.setValue(((Number)val).longValue());
				// A plain number is taken to be in the type's unitUnit.
				cb.setValue(nt.unitUnit());
			} else {
				Long v = nt.number(val.toString());
				String u = nt.unit(val.toString());
				nb.setValue(v.longValue());
				cb.setValue(u);
			}
		} else {
			cb.setValue(nt.unitUnit());
		}
				
		HBox hb = new HBox(new Node[]{nb, cb});
		hb.setSpacing(5);
		hb.setPrefWidth(200);
		
		return hb;
			
	}

	/**
	 * Sizes a spinner from an IntegerType's own bounds and seeds it the same way as in
	 * IntegerTypeFormItem, choosing the signed filter when the minimum is negative.
	 */
	private static IntegerSpinner createNumberBox(Field f) {
		IntegerType dt = (IntegerType)f.definition().type();
		Object o = f.value();
		Long init = null;
		if (o != null) {
			if (o instanceof Number) {
				init = ((Number)o).longValue();
			} else {
				init = Long.decode(o.toString());
			}
		}
		if (dt.minimum() < 0) {
			return new IntegerSpinner(init, NumberBox.Format.SIGNED_INTEGER.filter(), dt.minimum(), dt.maximum());
		} else {
			return new IntegerSpinner(init, NumberBox.Format.UNSIGNED_INTEGER.filter(), dt.minimum(), dt.maximum());
		}
	}
	
}
