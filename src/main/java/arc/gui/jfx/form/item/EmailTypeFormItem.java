/*
 * Builds an editable text field for an email field and links it to the field in both directions.
 * Typing writes the text to the field, with an empty string stored as null. A render listener
 * copies field changes back only when they differ from the shown text, which stops each side from
 * echoing the other. Preferred width comes from the field's render options, or is 200 without
 * them.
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
import arc.utils.ObjectUtil;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;
import javafx.scene.layout.Region;

public class EmailTypeFormItem implements FormItem<String> {

	@Override
	public Region create(Form form, final Field<String> f, FormItemFocusListener fl, FormSubmitOnEnter fse) {
		final TextField text = new TextField();
		FormItemStyle.applyReadWriteTo(text);
		// Focus changes are reported only on a real gain or loss, and only when a focus listener
		// was given.
		if (fl != null) {	
			text.focusedProperty().addListener(new ChangeListener<Boolean>() {

				@Override
				public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
					if(ObjectUtil.equals(newValue, oldValue)){
						return;
					}
					if(newValue){
						fl.focusOn(f);
					} else {					
						fl.focusOff(f);
					}
				}});}

		text.editableProperty().set(f.enabled());
		text.visibleProperty().set(f.visible());

		if(f.value()!=null){
			text.setText(f.value().toString());
		}
		
		FieldRenderOptions ro =f.renderOptions();
		if(ro!=null && ro.width()!=null){
			Dimension roWidth = ro.width();
			// A normalized dimension is resolved against positive infinity; any other dimension is
			// resolved against 1.0 and truncated to a whole pixel width.
			if(roWidth instanceof NormalizedDimension) {
				NormalizedDimension nd = (NormalizedDimension) roWidth;
				text.setPrefWidth(nd.transform(Double.POSITIVE_INFINITY));
			} else {
				int width=(int) roWidth.transform(1.0);
				text.setPrefWidth(width);
			}
			
		} else {
			text.setPrefWidth(200);
		}
		
		text.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends java.lang.String> observable, final String oldValue, final String v) {
				if (ObjectUtil.equals(oldValue, v)) {
					return;
				}
				ThrowableUtil.runWithError("EmailFormItem value change", new ThrowableUtil.RunnableWithError() {
					@Override
					public void run() throws Throwable {
						// An empty box means no address, so the field gets null instead of an
						// empty string.
						if (v == null || v.equals("")) {
							f.setValue(null);
						} else {
							f.setValue(v);
						}
					} });
			}});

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
					if(f.focus()){
						text.requestFocus();
					}
					break;
				case SELECT:
					text.selectAll();
				default:
					break;
				}
			}

			@Override
			public void itemValueChanged(arc.gui.form.FormItem<String> f) {
				// Without this check, setting the text would fire the text listener above and
				// write the same value back to the field.
				if (!ObjectUtil.equals(f.value(), text.getText())) {
					text.textProperty().set(f.valueAsString());
				}
			}});

		FormSubmitOnEnter.apply(text, fse);

		return text;
	}

}
