/*
 * Serves an in-memory list as a DataSource. load filters the list, then feed cuts out the
 * requested range and reports it to the handler once with REPLACE.
 */
package arc.gui.jfx.data;

import arc.gui.jfx.data.filter.Filter;

import java.util.ArrayList;
import java.util.List;

public class LocalDataSource<T> implements DataSource<T> {

    private List<T> _entries;

    public LocalDataSource() {
        this(null);
    }

    public LocalDataSource(List<T> entries) {
        _entries = entries;
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public boolean supportCursor() {
        return true;
    }

    public void setEntries(List<T> entries) {
        _entries = entries;
    }

    protected List<T> entries() {
        return _entries;
    }

    /**
     * Returns the list itself when f is null, otherwise a new list of the matching entries. It
     * needs _entries to be non-null, which load checks first.
     */
    protected List<T> filter(Filter f) {
        List<T> es = _entries;
        if (f != null) {
            List<T> fes = new ArrayList<T>(es.size());
            for (T e : es) {
                if (f.matches(e)) {
                    fes.add(e);
                }
            }
            es = fes;
        }
        return es;
    }

    protected void feed(List<T> es, long start, long end, DataLoadHandler<T> lh) {

        // total is taken before slicing, so the handler learns the size of the whole filtered
        // list.
        long total = es.size();

        // end is inclusive. With 10 entries, start 8 and end 20 clamp end to 9, and subList(8, 10)
        // gives 2 entries. A start of 10 or more gives null.
        if (start > 0 || end < es.size()) {
            if (start >= es.size()) {
                es = null;
            } else {
                if (end >= es.size()) {
                    end = es.size() - 1;
                }
                es = es.subList((int) start, (int) end + 1);
            }
        }

        lh.loaded(start, end, total, es, DataLoadAction.REPLACE);

    }

    @Override
    public void load(Filter f, long start, long end, DataLoadHandler<T> lh) {
        if (_entries == null) {
            lh.loaded(0L, 0L, 0L, null, null);
            return;
        }
        List<T> es = filter(f);
        feed(es, start, end, lh);
    }

}
