package arc.gui.jfx.widget.list;

/**
 * Registered on a column through ListGridColumn.addListener.
 */
public interface ListGridColumnListener<T> {

    /**
     * Called when some characteristic of this column has changed that may impact the display of the table.
     *
     * @param c while this may not be the original *instance* from the source widget, it will be *equivalent*.
     */
    public void updated(ListGridColumn<T> c) throws Throwable;
}
