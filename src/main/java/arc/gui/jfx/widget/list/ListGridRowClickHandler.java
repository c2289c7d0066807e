package arc.gui.jfx.widget.list;

import javafx.event.Event;

/**
 * A callback interface for clicking on rows of a ListGrid.
 *
 */
public interface ListGridRowClickHandler<T> {

    /**
     * Called when a row is clicked.
     *
     * @param row
     * 			The data of the row.
     * @param e
     * 			The event that triggered the click.
     */
    public void clicked(T row, Event e) throws Throwable;
}
