/*
 * A FieldSet with a settable name, which may be null. copyOf builds a new section with the same
 * name, holding copies of the items the predicate accepts, or of every item when the predicate is
 * null. The predicate is also passed to each kept item's own copyOf.
 */
package arc.gui.form;

import arc.utils.Predicate;

import java.util.List;

public class Section extends FieldSet {

	private String _name;

	public Section() {
		_name = null;
	}

	public Section(String n) {
		_name = n;
	}

	@Override
	public String name() {
		return _name;
	}

	public void setName(String n) {
		_name = n;
	}

	public Section copyOf(Predicate<FormItem> include) throws Throwable {
		Section s = new Section(_name);
		List<FormItem> items = super.fields();
		if (items != null) {
			for (FormItem item : items) {
				if ((include == null) || (include.doEval(item))) {
					s.add(item.copyOf(include));
				}
			}
		}
		return s;
	}
}
