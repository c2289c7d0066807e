/*
 * Callbacks for an item's value changes and Property changes.
 */
package arc.gui.form;

public interface FormItemListener<T> {
	
	public void itemValueChanged(FormItem<T> item) throws Throwable;
	
	public void itemPropertyChanged(FormItem<T> item,FormItem.Property p);
}
