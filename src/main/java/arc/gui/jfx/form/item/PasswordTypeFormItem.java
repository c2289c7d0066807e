/*
 * Shows a password field as a masked JavaFX PasswordField tied to the form field. Each text change
 * is cut to the type's maximum length and written to the field. A render listener copies
 * visibility, editability, focus requests, select-all and value changes from the field back onto
 * the control. When a focus listener is given, focus gained and lost are reported to it.
 */
package arc.gui.jfx.form.item;

import arc.exception.ThrowableUtil;
import arc.gui.form.Field;
import arc.gui.form.Form;
import arc.gui.form.FormItemListener;
import arc.gui.jfx.colour.NiceColours;
import arc.gui.jfx.form.FormItemFactory;
import arc.gui.jfx.widget.util.DecorationUtil;
import arc.mf.dtype.PasswordType;
import arc.utils.ObjectUtil;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.PasswordField;
import javafx.scene.layout.Region;

/**
 * 
 * This class provides a JavaFX implementation to render and interact 
 * with a Password field type field.
 * 
 *
 */
public class PasswordTypeFormItem implements FormItem {

	@Override
    public Region create(Form form, final Field f, FormItemFocusListener fl, FormSubmitOnEnter fse) {
		
		PasswordType pt = (PasswordType)f.definition().type();
		
		final PasswordField text = new PasswordField();
		DecorationUtil.setBorderColour(text, NiceColours.GREY_CCC);
		// The enabled flag controls editability rather than disable, so the control still shows
		// and can take focus.
		text.editableProperty().set(f.enabled());
		text.visibleProperty().set(f.visible());
		if (f.value() != null) {
			text.setText(f.value().toString());
		}	
		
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
		
		// The limit is read once, when the control is created.
		final int maxLength = pt.maxLength();	
		text.lengthProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				if (ObjectUtil.equals(oldValue, newValue)) {
					return;
				}
				// The cut uses >=, so text at exactly the limit is set to itself; 12 characters
				// with a limit of 10 keep the first 10, and the new text fires the text listener
				// again.
				if (text.getText().length() >= maxLength) {
					text.setText(text.getText().substring(0, maxLength));
				}
			}
		});
		
		text.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, final String vv) {
				if (ObjectUtil.equals(oldValue, vv)) {
					return;
				}
				// Every text change, including a cut or a programmatic set, reaches the field;
				// cleared text is sent as an empty string, not null.
				ThrowableUtil.runWithError("PasswordTypeFormItem text changed", new ThrowableUtil.RunnableWithError() {
					@Override
					public void run() throws Throwable {
						f.setValue(vv);
					}
				});
			}
		});

		
		form.addRenderListener(f, new FormItemListener<String>() {
			
			@Override
			public void itemPropertyChanged(arc.gui.form.FormItem<String> f, arc.gui.form.FormItem.Property property) {
				switch(property) {
				case VISIBILITY: text.setVisible(f.visible()); break;
				case ENABLED: 
					text.editableProperty().set(f.enabled());
					FormItemFactory.updateStyle(text, f);
					break;
				case FOCUS:
					// Only focus gained is acted on; losing focus is not pushed to the control.
					if (f.focus()){
						text.requestFocus();
					}
					break;
				case SELECT: text.selectAll(); break;
				default:break;
				}
			}
			
			@Override
			public void itemValueChanged(arc.gui.form.FormItem<String> f) {
				// The equality check stops a loop: setting the text fires the text listener, which
				// sets the field to the same value.
				if (!ObjectUtil.equals(f.value(), text.getText())) {
					text.textProperty().set(f.valueAsString());
				}
			}
		});
		
		FormSubmitOnEnter.apply(text, fse);
		
        return text;
        
	}

}
