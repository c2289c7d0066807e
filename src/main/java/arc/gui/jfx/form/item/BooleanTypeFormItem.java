/*
 * Builds the JavaFX control for a boolean form field: a check box, or a two-entry combo box,
 * chosen by the form's booleanAs setting. Each control starts from the field's current value. User
 * changes go back through Field.setValue inside ThrowableUtil.runWithError. A form item listener
 * copies later value, visibility, enabled or focus changes on the field into the control.
 * Read-only fields become a disabled check box or, in combo mode, a constant label built by
 * ConstantTypeFormItem.
 */
package arc.gui.jfx.form.item;

import arc.exception.ThrowableUtil;
import arc.gui.form.Field;
import arc.gui.form.Form;
import arc.gui.form.FormItemListener;
import arc.gui.jfx.form.FormItemFactory;
import arc.gui.jfx.widget.combo.ComboBoxEntry;
import arc.mf.dtype.BooleanType;
import arc.utils.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.util.Callback;

public class BooleanTypeFormItem implements FormItem {

	@Override
	public Region create(Form form, Field f, FormItemFocusListener fl,
			FormSubmitOnEnter fse) {

		switch (form.booleanAs()) {
		case CHECKBOX:
			return createAsCheckbox(form, f, fl, fse);
		case YES_NO:
			return createAsComboBox(form, f, fl, fse,
					form.booleanAs(), new String[] { "yes", "no" });
		case TRUE_FALSE:
			return createAsComboBox(form, f, fl, fse,
					form.booleanAs(), new String[] { "true", "false" });
		}
		
		// Reached for any booleanAs value the cases above do not handle, so the check box is the
		// fallback style.
		return createAsCheckbox(form, f, fl, fse);
	}

    private static Region createAsCheckbox(Form form, final Field f,
			FormItemFocusListener fl, FormSubmitOnEnter fse) {
        final CheckBox cb = new CheckBox();
        cb.setDisable(!f.enabled());
        cb.setVisible(f.visible());
        if (fl != null) {
			cb.setOnMouseEntered(new EventHandler<MouseEvent>(){
    			@Override
    			public void handle(MouseEvent event) {
    				fl.focusOn(f);	
    			}
    		});
    		
    		cb.setOnMouseExited(new EventHandler<MouseEvent>(){
    			@Override
    			public void handle(MouseEvent event) {
    				fl.focusOff(f);	
    			}
    		});
        }
        
        // A null value shows as unchecked; anything else goes through booleanValue, so a string
        // value is parsed rather than cast.
        if(f.value() != null)
            cb.setSelected(BooleanTypeFormItem.booleanValue(f.value()));
        else
            cb.setSelected(false);
        
        cb.selectedProperty().addListener(new ChangeListener<Boolean>() {
        	@Override
        	public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, final Boolean newValue) {
        		// Skips a notification where the value did not really change, so setValue runs
        		// only on a real toggle.
        		if (ObjectUtil.equals(oldValue, newValue)) {
        			return;
        		}
        		ThrowableUtil.runWithError("Checkbox action event", new ThrowableUtil.RunnableWithError() {
					@Override
					public void run() throws Throwable {
						f.setValue(newValue);					
					}});
        	}
        });
        
        // Disabling comes after the initial selection and listener setup, so a read-only field
        // still shows its value but cannot be toggled.
        if (f.isReadOnly(form.editMode())) {
        	cb.setDisable(true);
        }
        
        final Field field = f;
        form.addRenderListener(f, new FormItemListener() {
			@Override
			public void itemPropertyChanged(arc.gui.form.FormItem f,
					arc.gui.form.FormItem.Property property) {
				switch (property) {
				case VISIBILITY:
					cb.setVisible(f.visible());
					break;					
				case ENABLED:
					// Read-only status is checked again here, so enabling the field does not make
					// a read-only check box editable.
					cb.setDisable(!f.enabled() || field.isReadOnly(form.editMode()));
					break;
				default:
					break;
				}				
			}

			@Override
			public void itemValueChanged(arc.gui.form.FormItem f) {
				// Setting the selection fires the selected listener only when the state differs,
				// and that listener then writes the value back to the field.
				cb.setSelected(BooleanTypeFormItem.booleanValue(f.value()));
			}});
        
        return cb;
    }

    
    
    /*
     * Used for true/false and yes/no pattern
     */        
    private Region createAsComboBox(Form form, final Field f,
			FormItemFocusListener fl, FormSubmitOnEnter fse, Form.BooleanAs as, String[] labels) {

    	// Read-only fields skip the combo box and show the matching word as constant text; f.value
    	// is called with false, and the result is unboxed to pick the word.
    	if (f.isReadOnly(form.editMode())) {
    		String value = null;
    		switch (as) {
			case YES_NO:
				Boolean b = (Boolean) f.value(Boolean.valueOf(false));
				if (b) {
					value = "yes";
				} else {
					value = "no";
				}
				break;
			default:
				b = (Boolean) f.value(Boolean.valueOf(false));
				if (b) {
					value = "true";
				} else {
					value = "false";
				}
				break;
			}
    		return ConstantTypeFormItem.create(form, f, value, fl, fse);
    	}
    	
		// Index 0 holds true and index 1 holds false, and the code below picks entries by that
		// index; labels supplies the shown text in the same order.
		final List<ComboBoxEntry<Boolean>> ces = new ArrayList<ComboBoxEntry<Boolean>>();

		ces.add(new ComboBoxEntry<Boolean>(labels[0], new Boolean(true), "Affirmative - yes"));
		ces.add(new ComboBoxEntry<Boolean>(labels[1], new Boolean(false), "Negative - no"));
				

		final ComboBox<ComboBoxEntry<Boolean>> cb = new ComboBox<ComboBoxEntry<Boolean>>();
		cb.getItems().addAll(ces);
		// Cells show only the entry's graphic, not its text, so the list shows whatever
		// ComboBoxEntry.graphic returns.
		cb.setCellFactory(new Callback<ListView<ComboBoxEntry<Boolean>>,ListCell<ComboBoxEntry<Boolean>>>(){

			@Override
			public ListCell<ComboBoxEntry<Boolean>> call(ListView<ComboBoxEntry<Boolean>> p) {
				ListCell<ComboBoxEntry<Boolean>> cell = new ListCell<ComboBoxEntry<Boolean>>(){

					{setContentDisplay(ContentDisplay.GRAPHIC_ONLY);}

					@Override
					protected void updateItem(ComboBoxEntry<Boolean> item, boolean empty) {
						super.updateItem(item, empty);
						if(item != null && !empty){
							setGraphic(item.graphic());
						} else {
							setGraphic(null);
						}
					}


				};
				return cell;
			}});

		cb.setDisable(!f.enabled());
		cb.setVisible(f.visible());
		if(f.value() != null){
			ComboBoxEntry<Boolean> e = ((Boolean) f.value()).booleanValue() ? ces.get(0) : ces.get(1);
			cb.setValue(e);
			FormItemStyle.applyReadWriteTo(e.graphic());
		}
		
		if (fl != null) {	
			cb.focusedProperty().addListener(new ChangeListener<Boolean>() {

				@Override
				public void changed(ObservableValue<? extends Boolean> observable,
						Boolean oldValue, Boolean newValue) {
					if(ObjectUtil.equals(newValue, oldValue)){
						return;
					}
					if(newValue){
						fl.focusOn(f);
					} else {					
						fl.focusOff(f);}
				}});
		}
		
		// This listener is attached to the field itself with f.addListener, while the check box
		// registers through form.addRenderListener.
		FormItemListener fil = new FormItemListener(){

			@Override
			public void itemValueChanged(
					arc.gui.form.FormItem f) {
				// Null maps to no selection; the value listener below ignores a null entry, so
				// clearing the box this way never writes back to the field.
				ComboBoxEntry<Boolean> e = f.value() == null ? null : ((Boolean) f.value()).booleanValue() ? ces.get(0) : ces.get(1);
				cb.setValue(e);				
			}

			@Override
			public void itemPropertyChanged(
					arc.gui.form.FormItem f, arc.gui.form.FormItem.Property property) {

				switch(property){
				case VISIBILITY:
					cb.setVisible(f.visible());
					break;
				case ENABLED:
					cb.setDisable(!f.enabled());
					FormItemFactory.updateStyle(cb, f);
					break;          
				case FOCUS:
					if(f.focus()){
						cb.requestFocus();}
					break;
				default:
					break;
				}
			}
		};

		f.addListener(fil);		
		
		cb.valueProperty().addListener(new ChangeListener<ComboBoxEntry<Boolean>>() {
			@Override
			public void changed(ObservableValue<? extends ComboBoxEntry<Boolean>> observable, ComboBoxEntry<Boolean> oldValue,
					final ComboBoxEntry<Boolean> newValue) {
				if (newValue == null || ObjectUtil.equals(oldValue, newValue)) {
					return;
				}
				ThrowableUtil.runWithError("ComboBox value change", new ThrowableUtil.RunnableWithError() {
					@Override
					public void run() throws Throwable {
						f.setValue(newValue.value());
					}});
			}});

		return cb;

    }
    
    /**
     * Turns any field value into a primitive boolean: null gives false, a Boolean is unboxed, and
     * anything else is parsed from its toString by BooleanType.booleanValue; any thrown error also
     * gives false.
     */
    private static boolean booleanValue(Object o){
        if(o==null){
            return false;
        }
        if(o instanceof Boolean){
            return (Boolean) o;
        }
        try{
            return BooleanType.booleanValue(o.toString());
        } catch(Throwable t){
            return false;
        }
    }

}
