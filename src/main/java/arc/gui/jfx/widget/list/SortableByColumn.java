package arc.gui.jfx.widget.list;

/**
 * A list widget will use this interface if the DataSource it is connected to implements it.
 */
public interface SortableByColumn {

    /**
     * ListGridDataSource forwards to these when its wrapped source implements this interface.
     */
    public void setSortKey(Object key);

    public Object sortKey();

    /**
     * True means ascending and false means descending.
     */
    public void setSortOrder(boolean ascending);

    public boolean sortOrder();

}
