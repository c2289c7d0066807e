package arc.gui.form;

/**
 * A FormItemListener that only cares about value changes.
 */
public abstract class FormItemValueChangedListener<T> implements FormItemListener<T> {

    @Override
    public abstract void itemValueChanged(FormItem<T> item) throws Throwable;

    @Override
    public void itemPropertyChanged(FormItem<T> item, FormItem.Property p) {
    }
}
