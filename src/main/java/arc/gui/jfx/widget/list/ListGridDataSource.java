/*
 * Adapts a source of raw items into a source of grid entries: each load goes to the wrapped
 * source, and its items are transformed into ListGridEntry objects, passed through the preprocess
 * hook, sorted by the local sort key, and trimmed to the requested range when the source has no
 * cursor. Sort settings go to the wrapped source when it implements SortableByColumn and are
 * otherwise kept here.
 */
package arc.gui.jfx.widget.list;

import arc.gui.jfx.data.DataLoadAction;
import arc.gui.jfx.data.DataLoadHandler;
import arc.gui.jfx.data.DataSource;
import arc.gui.jfx.data.filter.Filter;
import arc.mf.object.CollectionResolveHandler;
import arc.mf.object.OrderedCollectionRef;
import arc.utils.Transform;
import arc.utils.Transformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListGridDataSource<T> implements DataSource<ListGridEntry<T>>, SortableByColumn {

    private DataSource<T> _ds;
    private Transformer<T, ListGridEntry<T>> _t;
    private SortableByColumn _sds;
    private String _sortKey;
    private boolean _sortOrder = true;

    public ListGridDataSource(DataSource<T> ds, Transformer<T, ListGridEntry<T>> t) {
        _ds = ds;
        _t = t;
        // When the wrapped source sorts itself, sort settings are forwarded to it and _sortKey
        // stays null, so sortByColumn leaves the loaded order untouched.
        if (ds instanceof SortableByColumn) {
            _sds = (SortableByColumn) ds;
        }
    }


    public ListGridDataSource(final OrderedCollectionRef<T> c, Transformer<T, ListGridEntry<T>> t) {

        // Counting is enabled before any resolve, since each load reports c.totalNumberOfMembers()
        // as the total.
        c.setCountMembers(true);
        _ds = new DataSource<T>() {

            public boolean isRemote() {
                return true;
            }


            public boolean supportCursor() {
                return true;
            }


            public void load(final Filter f, final long start, final long end, final DataLoadHandler<T> lh) throws Throwable {

                c.resolve(start, end, new CollectionResolveHandler<T>() {

                    public void resolved(List<T> o) throws Throwable {

                        // Apply the filter from the data source
                        o = filter(f, o);
                        // Each resolved page is filtered and then always replaces the rows for its
                        // range; the reported total is the collection's member count.
                        lh.loaded(start, end, c.totalNumberOfMembers(), o, DataLoadAction.REPLACE);
                    }
                });
            }
        };
        _t = t;
    }


    /**
     * Subclass hook that may change the transformed entries before they are sorted and delivered;
     * the default does nothing.
     */
    protected void preprocess(List<ListGridEntry<T>> entries) {
    }


    public boolean isRemote() {
        return _ds.isRemote();
    }


    public boolean supportCursor() {
        return _ds.supportCursor();
    }


    public void load(Filter f, final long start, final long end, final DataLoadHandler<ListGridEntry<T>> lh) throws Throwable {

        _ds.load(f, start, end, new DataLoadHandler<T>() {

            public void loaded(long start, long end, long total, List<T> entries, DataLoadAction action) {

                // A null result is passed on with a null action, and nothing is transformed or
                // sorted.
                if (entries == null) {
                    lh.loaded(start, end, total, null, null);
                    return;
                }

                // Sorting happens per loaded batch, so with a cursor only the rows in the
                // requested range are ordered among themselves.
                List<ListGridEntry<T>> lges = Transform.transformNE(entries, _t);
                preprocess(lges);
                sortByColumn(lges);
                if (supportCursor()) {
                    // A source that supports a cursor already returns only the requested range
                    lh.loaded(start, end, total, lges, action);
                } else {
                    // Otherwise the source returns everything, so restrict to the requested range
                    if (action.equals(DataLoadAction.REPLACE) && (start > 0 || end <= entries.size())) {
                        // For a full list of 100 entries with start 20 and end 40 this keeps
                        // entries 20 to 39; end is capped at the list size so a short list is not
                        // overrun.
                        lges = lges.subList((int) start, (int) Math.min(end, lges.size()));
                    }
                    lh.loaded(start, end, total, lges, action);
                }
            }


            // Total updates from the wrapped source are ignored; totals reach the handler only
            // through loaded.
            public void updateTotal(long total) {
            }
        });
    }


    private List<T> filter(Filter f, List<T> o) {

        if (f != null) {
            List<T> fes = new ArrayList<T>(o.size());
            for (T e : o) {
                if (f.matches(e)) {
                    fes.add(e);
                }
            }
            o = fes;
        }
        return o;
    }


    public void setSortKey(Object sortKey) {

        if (_sds != null) {
            _sds.setSortKey(sortKey);
        } else {
            _sortKey = (String) sortKey;
        }
    }


    public String sortKey() {

        if (_sds != null) {
            return (String) _sds.sortKey();
        } else {
            return _sortKey;
        }
    }


    public void setSortOrder(boolean ascending) {

        if (_sds != null) {
            _sds.setSortOrder(ascending);
        } else {
            _sortOrder = ascending;
        }
    }


    public boolean sortOrder() {

        if (_sds != null) {
            return _sds.sortOrder();
        }
        return _sortOrder;
    }


    /**
     * Sorts in place with the stable Collections.sort, and does nothing when no local sort key is
     * set.
     */
    private void sortByColumn(List<ListGridEntry<T>> entries) {

        if (_sortKey != null) {
            Comparator<ListGridEntry<T>> comparator = new Comparator<ListGridEntry<T>>() {

                public int compare(ListGridEntry<T> o1, ListGridEntry<T> o2) {
                    Object value1 = o1.value(_sortKey);
                    Object value2 = o2.value(_sortKey);

                    // Entries lacking a value sort after those that have one in ascending order;
                    // reversing the comparator for descending order moves them first.
                    if (value1 == null && value2 == null) {
                        return 0;
                    } else if (value1 == null) {
                        return 1;
                    } else if (value2 == null) {
                        return -1;
                    }

                    // Values that are not Comparable count as equal, so those entries keep their
                    // relative order.
                    if (!(value1 instanceof Comparable) || !(value2 instanceof Comparable)) {
                        return 0;
                    }

                    Comparable v1 = (Comparable) value1;
                    Comparable v2 = (Comparable) value2;
                    return v1.compareTo(v2);
                }
            };

            if (!_sortOrder) {
                comparator = Collections.reverseOrder(comparator);
            }
            Collections.sort(entries, comparator);
        }
    }
}
