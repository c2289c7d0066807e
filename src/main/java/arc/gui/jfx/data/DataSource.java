/*
 * Loads a filtered range of entries and hands the result to a DataLoadHandler.
 */
package arc.gui.jfx.data;

import arc.gui.jfx.data.filter.Filter;

public interface DataSource<T> {

	boolean isRemote();

	boolean supportCursor();

	void load(Filter f, long start, long end, DataLoadHandler<T> lh) throws Throwable;

}
