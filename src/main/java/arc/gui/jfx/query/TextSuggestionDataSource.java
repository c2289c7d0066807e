/*
 * Base for suggestion sources that work on TextSearchFilter: the generic load casts its filter and
 * passes it to the typed load, and subclasses also supply cancel.
 */
package arc.gui.jfx.query;

import arc.gui.jfx.data.DataLoadHandler;
import arc.gui.jfx.data.DataSource;
import arc.gui.jfx.data.filter.Filter;
import arc.gui.text.TextSuggestion;

abstract public class TextSuggestionDataSource implements DataSource<TextSuggestion> {

    abstract public void cancel();

    @Override
    public final void load(Filter f, long start, long end, DataLoadHandler<TextSuggestion> lh) throws Throwable {

        // A filter of any other Filter type fails here with ClassCastException; a null filter
        // passes through as null.
        load((TextSearchFilter) f, start, end, lh);

    }

    abstract public void load(TextSearchFilter f, long start, long end, DataLoadHandler<TextSuggestion> lh)
            throws Throwable;
}
