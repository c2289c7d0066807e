/*
 * Adds keystroke filtering to the generic text field: each typed character is inserted at the
 * caret into a copy of the current text, and the key event is consumed when the
 * HierarchicalNumberFilter rejects the result.
 */
package arc.gui.jfx.form.item;

import arc.gui.form.Field;
import arc.gui.form.Form;
import arc.gui.jfx.widget.filter.HierarchicalNumberFilter;
import arc.utils.StringUtil;

import javafx.event.EventHandler;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;

public class CiteableIdTypeFormItem extends GenericFormItem {

	@Override
	public TextField create(Form form, final Field f,
			FormItemFocusListener fl, FormSubmitOnEnter fse) {
		final TextField text = super.create(form, f, fl, fse);
		final HierarchicalNumberFilter kf = new HierarchicalNumberFilter(Integer.MAX_VALUE);

		text.setOnKeyTyped(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				String cs = event.getCharacter();
				if (StringUtil.isEmptyOrNull(cs)) {
					return;
				}
				char c = cs.charAt(0);
				String v = text.getText();                
				int pos = text.getCaretPosition();
				// For example, text "1.2" with the caret at 3 and "5" typed gives the candidate
				// "1.25", which the filter checks as a whole.
				v = v.substring(0, pos) + c + v.substring(pos);
				if (!kf.allow(v, c)) {
					event.consume();
				}
			}});
		
		return text;
	}
}
