/*
 * Renders a field as read-only content. Text types go to TextTypeFormItem's read-only widget,
 * constant types show their fixed value, URL types show the node returned by formatForHTML, and
 * other types show the value as a label. A listener keeps label text in step with later value
 * changes.
 */
package arc.gui.jfx.form.item;

import arc.gui.form.Field;
import arc.gui.form.FieldDefinition;
import arc.gui.form.Form;
import arc.gui.form.FormItemValueChangedListener;
import arc.mf.dtype.ConstantType;
import arc.mf.dtype.DataType;
import arc.mf.dtype.TextType;
import arc.mf.dtype.UrlType;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Region;

public class ConstantTypeFormItem implements FormItem {
	
	/*
	 * Non breaking space character
	 */
	private static final String NBSP = "\u00A0";
	
	@Override
	public Region create(Form form, Field f,
			FormItemFocusListener fl, FormSubmitOnEnter fse) {
		return create(form,f,f.valueAsString(),fl,fse);
	}
	
    public static Region create(Form form, Field f, String value,
			FormItemFocusListener fl, FormSubmitOnEnter fse) {
		
		FieldDefinition defn = f.definition();
        DataType dt = defn.type();
        
        if (dt instanceof TextType) {
        	return TextTypeFormItem.createReadOnlyWidgetFor(f, 60);
        }
        
        Region h = null;
        // An explicit value, such as the yes or no word from BooleanTypeFormItem, takes priority
        // over the field's own string value.
        String valueToUse = value == null ? f.valueAsString() : value;
        if(dt instanceof ConstantType){
            ConstantType ct = (ConstantType) defn.type();
            // A constant type's fixed value takes priority over any field value.
            if(ct.constValue()!=null){
                h = new Label(ct.constValue());                
            } else if (valueToUse != null) {
            	h = new Label(valueToUse);
            }
        } else if (dt instanceof UrlType) {
        	UrlType ut = (UrlType)dt;
        	if (valueToUse != null) {
        		Object url = ut.formatForHTML(valueToUse);
        		// Only a Node result is used, cast to Region; any other result leaves h null and
        		// falls through to the blank label.
        		if (url instanceof Node) {
        			h = (Region) url;
        		}
        	}
        } else if (valueToUse != null) {
        	h = new Label(valueToUse);
        }
        if (h == null) {
        	h = new Label(NBSP);
        }
        
        final Node w = h;
        f.addListener(new FormItemValueChangedListener(){
        	@Override
        	public void itemValueChanged(arc.gui.form.FormItem f){
        		// Only labels are updated, with the field's string value; a URL node keeps its
        		// first rendering.
        		if(w instanceof Label){
					((Label) w).setText(f.valueAsString());
        		}
        	}
        });
                
        FormItemStyle.applyReadOnlyTo(h);
        return h;
    }
}
