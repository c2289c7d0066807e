/*
 * Callback that receives a loaded range of entries and later updates to the total count.
 */
package arc.gui.jfx.data;

import java.util.List;

public interface DataLoadHandler<T> {

    void loaded(long start, long end, long total, List<T> entries, DataLoadAction action);

    void updateTotal(long total);

}
