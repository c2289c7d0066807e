package arc.gui.jfx.widget.list;

import java.util.Collection;

import javafx.scene.control.TableCell;

/**
 * Allows the style characteristics for the row to be set based on the row's contents.
 *
 * This only works if the ListGridCellStyler isn't being used.
 */
public interface ListRowStyler {

    /**
     * Called for every row in the grid.
     *
     * @param cells the cells of the row
     */
    public void styleRow(Collection<TableCell> cells);
}
