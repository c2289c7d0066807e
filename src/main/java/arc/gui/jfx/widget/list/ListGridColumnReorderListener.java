package arc.gui.jfx.widget.list;

import arc.mf.widgets.asset.query.AssetSummaryRef;

/**
 * A listener for events generated when grid columns have been reordered.
 */
public interface ListGridColumnReorderListener<T> {

    /**
     * A callback issued when the column has moved from 'from' to 'to'.
     *
     * @param column the column that moved
     * @param from previous index of the column
     * @param to new index of the column
     */
    public void reposition(ListGridColumn<AssetSummaryRef> column, int from, int to) throws Throwable;
}
