/*
 * Abstract JavaFX pane that pages through a remote set of asset summaries chosen by an OR filter.
 * The constructor wraps the filter, builds the asset set with a summary factory, and builds a data
 * source. Its load shifts each requested window by a stored offset, resolves that range, and then
 * on the application thread hands the rows to the loader and tells the listeners. Subclasses draw
 * the rows and handle selection through the abstract hooks. The reload and clear methods reset the
 * set before calling those hooks, so the next load fetches fresh rows.
 */
package arc.mf.widgets.asset.view;

import arc.gui.jfx.data.DataLoadAction;
import arc.gui.jfx.data.DataLoadHandler;
import arc.gui.jfx.data.DataSource;
import arc.gui.jfx.data.filter.Filter;
import arc.mf.client.util.ActionListener;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.model.asset.AssetSetRef;
import arc.mf.model.asset.filter.AssetSetFilter;
import arc.mf.model.asset.filter.AssetSetOrFilter;
import arc.mf.object.CollectionResolveHandler;
import arc.mf.widgets.asset.ResultObjectListener;
import arc.mf.widgets.asset.ResultObjectListenerSet;
import arc.mf.widgets.asset.query.AssetSummaryRef;
import arc.mf.widgets.asset.query.AssetSummaryRefFactory;
import arc.mf.widgets.asset.query.AssetSummarySpecification;

import java.util.List;

import javafx.scene.layout.StackPane;

public abstract class AssetSummaryView extends StackPane {

    /**
     * The caller's filter is wrapped, and the add and remove methods below edit this wrapper. No
     * reload is triggered by those edits.
     */
    private AssetSetOrFilter _filter;
    private AssetSetRef<AssetSummaryRef> _as;
    private AssetSummarySpecification _ss;
    private DataSource<AssetSummaryRef> _ds;
    private ResultObjectListenerSet<AssetSummaryRef> _ls;
    /**
     * Added to every requested start index; set by reload(offset, ...) and put back to 0 by clear.
     */
    private long _offset;
    /**
     * Caps the total reported to the data handler; defaults to 100 once the constructor ends.
     */
    private int _pageSize;

    public AssetSummaryView(AssetSetFilter filter, AssetSummarySpecification ss) {
        _filter = new AssetSetOrFilter(filter);
        _offset = 0;
        // A null specification becomes a default one before the subclass hook sees it.
        _ss = ss == null ? new AssetSummarySpecification() : ss;
        // Runs during superclass construction, so an override sees its own class's fields before
        // their initializers have run. The asset set does not exist yet at this point.
        declareSummarySpecification(_ss);
        _as = new AssetSetRef<AssetSummaryRef>(_filter,
                new AssetSummaryRefFactory(_ss));
        // Member counting is turned on because load reads totalNumberOfMembers.
        _as.setCountMembers(true);
        _ds = new DataSource<AssetSummaryRef>() {

            @Override
            public boolean isRemote() {
                return true;
            }

            @Override
            public void load(Filter filter, long start, long end,
                    final DataLoadHandler<AssetSummaryRef> handler)
                            throws Throwable {
                // The offset is captured at request time so the callback computes its total
                // against the window it asked for. Example: start 0, end 100, offset 200 gives ss
                // 200 and ee 300.
                final long startOffset = _offset;
                final long ss = start + startOffset;
                final long ee = ss + (end - start);
                // notify the listeners of reloading
                _ls.notifyOfReloading();
                _as.resolve(ss, ee, new CollectionResolveHandler<AssetSummaryRef>() {

                    @Override
                    public void resolved(final List<AssetSummaryRef> refs)
                            throws Throwable {
                        // The handler and listeners are called on the application thread, not on
                        // the resolve callback's thread.
                        ApplicationThread.execute(new Runnable() {

                            @Override
                            public void run() {
                                // Counts members after the offset, capped at the page size. With
                                // 1,250 members and offset 1,200, total is 50; with offset 0 it is
                                // 1,250, capped to 100.
                                long total = _as.totalNumberOfMembers()
                                        - startOffset;
                                if (total > pageSize()) {
                                    total = pageSize();
                                }
                                // The handler gets the unshifted start and end it asked for, and
                                // its rows are replaced, not appended.
                                handler.loaded(start, end, total, refs,
                                        DataLoadAction.REPLACE);
                                // notify the listeners that reloading has
                                // finished
                                _ls.notifyOfReload(ss,
                                        _as.totalNumberOfMembers());
                            }
                        });
                    }
                });
            }

            @Override
            public boolean supportCursor() {
                return true;
            }
        };
        _ls = new ResultObjectListenerSet<AssetSummaryRef>();
        _pageSize = 100;
    }

    public AssetSetFilter filter() {
        return _filter;
    }

    public final void reload(boolean preservePosition) throws Throwable {
        // The set is reset first so doReload's next load resolves fresh data.
        _as.reset();
        doReload(preservePosition);
    }

    public final void reload(long offset, boolean preservePosition)
            throws Throwable {
        _as.reset();
        // The offset is stored after the reset and before doReload, so the load that follows uses
        // it.
        _offset = offset;
        doReload(preservePosition);
    }

    public void clear() throws Throwable {
        _as.reset();
        _offset = 0;
        doClear();
    }

    public void setEmptyMessage(String msg) {
        doSetEmptyMessage(msg);
    }

    public void addAssetToFilter(long id) throws Throwable {
        this._filter.add(id);
    }

    public void removeAssetFromFilter(long id) throws Throwable {
        this._filter.remove(id);
    }

    public void removeAllAssetsFromFilter() throws Throwable {
        this._filter.removeAll();
    }

    protected void declareSummarySpecification(AssetSummarySpecification ss) {
        // do nothing
    }

    protected abstract void doReload(boolean preservePosition)
            throws Throwable;

    protected abstract void doClear() throws Throwable;

    protected abstract void doSetEmptyMessage(String msg);

    public AssetSummarySpecification specification() {
        return _ss;
    }

    public void setSpecification(AssetSummarySpecification ss) {
        _ss = ss;
        // Unlike the constructor, a null specification here is passed on as is. Changing the
        // specification does not reload by itself.
        this.declareSummarySpecification(ss);
        _as.setDetails(new AssetSummaryRefFactory(ss));
    }

    protected DataSource<AssetSummaryRef> dataSource() {
        return _ds;
    }

    public int pageSize() {
        return _pageSize;
    }

    public void setPageSize(int size) {
        // Updates both the local cap used in load and the page size of the asset set.
        _pageSize = size;
        _as.setPageSize(size);
    }

    public abstract void select(
            List<? extends AssetSummaryRef> refs, boolean append);

    public abstract void deselect(List<? extends AssetSummaryRef> refs);

    public abstract void deselectAll();

    public ResultObjectListenerSet listeners() {
        return _ls;
    }

    public void addListener(ResultObjectListener<AssetSummaryRef> l) {
        _ls.addListener(l);
    }

    public void removeListener(ResultObjectListener<AssetSummaryRef> l) {
        _ls.removeListener(l);
    }

    protected void notifyOfClick(AssetSummaryRef ar) throws Throwable {
        _ls.notifyOfClick(ar);
    }

    protected void notifyOfDoubleClick(AssetSummaryRef ar) throws Throwable {
        _ls.notifyOfDoubleClick(ar);
    }

    protected void notifyOfSelect(AssetSummaryRef ar) throws Throwable {
        _ls.notifyOfSelect(ar);
    }

    protected void notifyOfDeselect(AssetSummaryRef ar) throws Throwable {
        _ls.notifyOfDeselect(ar);
    }

    protected void notifyOfFocusOn(AssetSummaryRef ar) throws Throwable {
        _ls.notifyOfFocusOn(ar);
    }

    protected void notifyOfFocusOff() throws Throwable {
        _ls.notifyOfFocusOff();
    }

    public void downloadAs(String name, AssetSetRef.DownloadFormat format, String encoding,
            ActionListener l) throws Throwable {
        _as.downloadAs(name, format, encoding, l);
    }

    public void discard() {
        // Cancels the asset set's activity; nothing else here is released.
        _as.cancel();
    }
}
