/*
 * Represents a possibly filtered, ordered set of assets that is fetched page by page from the
 * asset.query service and turned into typed references by a pluggable factory. The filter supplies
 * the where clause, start offset and optional sort order for each page query. A change in the
 * filter resets the set. The same filter clause is reused for a separate count request, an
 * emptiness probe, a membership check for one entry and a whole-set download to a file. At most
 * one count request is held at a time in _cr, and the reset and cancel paths drop it unless they
 * are told to keep it.
 */
package arc.mf.model.asset;

import arc.exception.ThrowableUtil;
import arc.mf.client.HasServerRoute;
import arc.mf.client.ServerClient;
import arc.mf.client.ServerRoute;
import arc.mf.client.future.CompletedFuture;
import arc.mf.client.future.Future;
import arc.mf.client.util.ActionListener;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.UnhandledException;
import arc.mf.desktop.server.ServiceCall;
import arc.mf.desktop.server.ServiceResponseHandler;
import arc.mf.model.asset.filter.AssetSetFilter;
import arc.mf.model.asset.filter.HasSortOrder;
import arc.mf.model.asset.filter.SortOrder;
import arc.mf.model.service.ServiceTransform;
import arc.mf.object.CollectionResolveHandler;
import arc.mf.object.OrderedSetRef;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;
import arc.xml.XmlWriter;

import java.io.File;
import java.util.List;
import java.util.TimerTask;

import util.IncompleteImplementationException;

public class AssetSetRef<T extends AssetRef> extends OrderedSetRef<T> {

    /**
     * Each format carries the output-format name sent to the server, a file extension, a display
     * label returned by toString, and a default character encoding.
     */
    static public enum DownloadFormat {
        /**
         * CSV defaults to ISO-8859-1 and XML to UTF-8. downloadAs takes its encoding from its
         * caller, so these defaults apply only where callers read them through defaultEncoding.
         */
        CSV("csv", "csv", "csv", "ISO-8859-1"), XML("xml", "xml", "xml", "UTF-8");
        private String _ext;
        private String _encoding;
        private String _desc;
        private String _format;

        private DownloadFormat(String format, String ext, String desc,
                String encoding) {

            _ext = ext;
            _desc = desc;
            _encoding = encoding;
            _format = format;
        }

        public String extension() {
            return _ext;
        }

        public String defaultEncoding() {
            return _encoding;
        }

        public String toString() {
            return _desc;
        }

        public String format() {
            return _format;
        }
    }

    private AssetSetFilter _f;
    /**
     * The in-flight count request. It is non-null only between count() executing it and its
     * response, its failure or cancelCountRequest clearing it, and counting() reports exactly
     * this.
     */
    private ServiceCall _cr;
    private CountTimerTask _ct;
    /**
     * Nesting depth of reset and cancel calls into the superclass. While it is above zero,
     * cancelCountRequest does nothing.
     */
    private int _cancelCount;
    /**
     * Builds each member from its XML element, adds its own query arguments and can declare
     * through willExecute that no query should run at all.
     */
    private AssetRefFactory<T> _df;
    private int _pageSize;

    public AssetSetRef(AssetRefFactory<T> details) {

        this(null, details);
    }

    /**
     * A null filter means an unfiltered query. With a non-null filter, any change to that filter
     * resets this set, which also cancels any running count. The page size starts at 100.
     */
    public AssetSetRef(AssetSetFilter filter, AssetRefFactory<T> details) {

        _f = filter;
        _df = details;
        _pageSize = 100;
        _cr = null;
        _ct = null;
        _cancelCount = 0;

        if (filter != null) {
            filter.addChangeListener(new StateChangeListener() {

                public void notifyOfChangeInState() {

                    AssetSetRef.this.reset();
                }

            });
        }

    }

    public AssetSetFilter filter() {

        return _f;
    }

    public void setDetails(AssetRefFactory<T> details) {

        _df = details;
    }

    /**
     * Unlike the constructor, this only swaps the reference. It neither attaches a change listener
     * to the new filter nor resets already loaded pages.
     */
    public void setFilter(AssetSetFilter filter) {

        _f = filter;
    }

    /**
     * The route comes from the filter's container, and only when that container implements
     * HasServerRoute. Otherwise, and with no filter, the result is null.
     */
    public ServerRoute serverRoute() {

        if (_f == null) {
            return null;
        }
        Object o = _f.container();
        if (o instanceof HasServerRoute) {
            return ((HasServerRoute) o).serverRoute();
        } else {
            return null;
        }
    }

    protected String referentTypeName() {

        return "Asset Set";
    }

    protected String resolveServiceName() {

        return "asset.query";
    }

    protected String[] objectElementNames() {

        // The factory's top-level element name tells the superclass which response elements to
        // turn into members.
        return new String[] { _df.topLevelElementName() };
    }

    public void reset() {

        reset(true);
    }

    /**
     * The counter is raised around super.reset, so any cancelCountRequest reached from inside it
     * returns early. The count is then dropped at most once, afterwards, and only when cancelCount
     * is true. reset(false) therefore clears the pages but keeps a running count alive.
     */
    public void reset(boolean cancelCount) {

        _cancelCount++;
        try {
            super.reset();
        } finally {
            _cancelCount--;
        }
        if (cancelCount) {
            cancelCountRequest();
        }
    }

    public void cancel() {

        cancel(true);
    }

    /**
     * Uses the same guard as reset(boolean): super.cancel runs with the counter raised, and the
     * count request is dropped afterwards only if asked.
     */
    public void cancel(boolean cancelCount) {

        _cancelCount++;
        try {
            super.cancel();
        } finally {
            _cancelCount--;
        }
        if (cancelCount) {
            cancelCountRequest();
        }
    }

    /**
     * Stops the sampling task first, then aborts the service call. A failing abort is reported,
     * and the field is cleared either way, so a later count starts from a clean state.
     */
    private void cancelCountRequest() {

        if (_cancelCount > 0) {
            return;
        }
        if (_ct != null) {
            _ct.abort();
            _ct = null;
        }
        if (_cr != null) {
            try {
                _cr.abort();
            } catch (Throwable t) {
                UnhandledException.report("Cancelling a count request", t);
            }
            _cr = null;
        }
    }

    /**
     * When the factory says it will not execute, the handler receives null and no server query is
     * made. A checked exception from the handler is rethrown unchecked.
     */
    public void resolve(long start, long end, CollectionResolveHandler<T> rh)
            throws Throwable {

        if (!_df.willExecute()) {
            try {
                rh.resolved(null);
            } catch (Throwable t) {
                ThrowableUtil.rethrowAsUnchecked(t);
            }
            return;
        }
        super.resolve(start, end, rh);
    }

    /**
     * The server index is 1-based and shifted by the filter's start offset. For example, start 0
     * with startOffset 10 gives idx 11, and with no filter start 0 gives idx 1. The where clause
     * and any sort description go out before count, idx and size, and then the factory appends its
     * own arguments.
     */
    protected void resolveServiceArgs(XmlStringWriter w, long start, int size,
            boolean count) throws Throwable {

        long idx = start + 1;
        if (_f != null) {
            String filterWhere = _f.where(true);
            if (filterWhere != null) {
                w.add("where", filterWhere);
            }
            idx = _f.startOffset() + start + 1;
            if (_f instanceof HasSortOrder) {
                SortOrder sort = ((HasSortOrder) _f).sortOrder();
                if (sort != null) {
                    sort.describe(w);
                }
            }
        }
        if (count) {
            w.add("count", true);
        }
        w.add("idx", idx);
        w.add("size", size);
        _df.arguments(this, w, false);
    }

    public boolean counting() {

        if (_cr == null) {
            return false;
        } else {
            return true;
        }
    }

    private static class CountTimerTask extends TimerTask {

        private int _samplingPeriod;
        private ServiceCall _cr;
        private AssetCountHandler _ch;

        public CountTimerTask(int samplingPeriod, ServiceCall cr,
                AssetCountHandler ch) {

            IncompleteImplementationException.throwUnchecked("CountTimerTask");
            _samplingPeriod = samplingPeriod;
            _cr = cr;
            _ch = ch;
        }

        /**
         * Cancels the timer task and drops its reference to the service call.
         */
        public void abort() {

            super.cancel();
            _cr = null;
        }

        public void run() {
        }

        public void schedule(int i) {
        }
    }

    /**
     * Asks the server for at most one id under the filter's where clause. The set is empty exactly
     * when the reply has no id element. A factory that will not execute yields an already
     * completed true without a call.
     */
    public Future<Boolean> isEmpty() throws Throwable {

        if (_df != null && !_df.willExecute()) {
            return new CompletedFuture<Boolean>(true);
        }
        XmlStringWriter w = new XmlStringWriter();
        w.add("action", "get-id");
        w.add("size", 1);
        countServiceArgs(w);
        return AssetServices.ASSET_QUERY.call(w.document(), new ServiceTransform<Boolean>() {
            public Boolean transform(XmlDoc.Element xe, List<ServerClient.Output> outputs) throws Throwable {
                return Boolean.valueOf(xe.element("id") == null);
            }
        });

    }

    public void count(AssetCountHandler ch) throws Throwable {

        count(-1, ch);
    }

    /**
     * Any earlier count is cancelled first, so only one count is outstanding. The handlers clear
     * _ct and _cr before notifying ch, so counting() is already false inside the callback. Both a
     * failed call and an unreadable value are reported as count -1, and a non-executing factory
     * reports 0 immediately. beginCount is signalled only after execute has been called. A
     * sampling task is created only when samplingPeriod is not -1, and the one-argument overload
     * passes -1.
     */
    public void count(int samplingPeriod, AssetCountHandler ch)
            throws Throwable {

        cancelCountRequest();
        if (_df != null && !_df.willExecute()) {
            ch.count(0, true);
            return;
        }

        XmlStringWriter w = new XmlStringWriter();
        w.add("action", "count");
        countServiceArgs(w);
        _cr = new ServiceCall("asset.query");
        _cr.setArguments(w.document());
        _cr.setResponseHandler(new ServiceResponseHandler() {

            public void response(XmlDoc.Element xe) throws Throwable {

                if (_ct != null) {
                    _ct.abort();
                    _ct = null;
                }
                _cr = null;
                try {
                    long total = xe.longValue("value");
                    ch.count(total, true);
                } catch (Throwable t) {
                    ch.count(-1, true);
                }
            }

            public boolean failed(Throwable t) {

                _ct = null;
                _cr = null;
                ch.count(-1, true);
                return true;
            }

        });

        _cr.execute();
        ch.beginCount();
        if (samplingPeriod != -1) {
            _ct = new CountTimerTask(samplingPeriod, _cr, ch);
            _ct.schedule(100);
        }

    }

    /**
     * Count and emptiness queries send only the filter's where clause. Paging, sort and factory
     * arguments are left out, because they do not change how many assets match.
     */
    protected void countServiceArgs(XmlWriter w) throws Throwable {

        if (_f != null) {
            String filterWhere = _f.where(true);
            if (filterWhere != null) {
                w.add("where", filterWhere);
            }
        }
    }

    protected T instantiate(XmlDoc.Element xe) throws Throwable {
        return _df.instantiate(xe);
    }

    public boolean supportsPaging() {

        return true;
    }

    /**
     * Setting the same size again is ignored. Any other size resets the set, which discards loaded
     * pages and cancels a running count.
     */
    public void setPageSize(int size) {

        if (_pageSize == size) {
            return;
        }
        _pageSize = size;
        reset();
    }

    public int defaultPagingSize() {

        return _pageSize;
    }

    public boolean supportContainmentCheck() {

        return true;
    }

    /**
     * The query in containsServiceArgs already restricts the match to the entry's id within the
     * filter, so any returned id element means the entry is a member.
     */
    protected boolean contains(XmlDoc.Element xe, T entry) throws Throwable {

        XmlDoc.Element id = xe.element("id");
        if (id == null) {
            return false;
        }
        return true;
    }

    /**
     * Combines the entry's id with the filter clause. For example, id 42 and a filter clause
     * "type='x'" give "id=42 and type='x'". Without a filter clause, only "id=42" is sent.
     */
    protected void containsServiceArgs(XmlStringWriter w, T entry) throws Throwable {

        String where = "id=" + entry.id();
        if (_f != null) {
            String filterWhere = _f.where(true);
            if (filterWhere != null) {
                where += " and " + filterWhere;
            }
        }
        w.add("where", where);
    }

    protected String containsServiceName() {

        return "asset.query";
    }

    /**
     * Asks for records with an unbounded size, so the whole filtered set is exported rather than a
     * single page. useNames is passed on to the factory's argument builder.
     */
    private void createDownloadArgs(final XmlWriter w, boolean useNames)
            throws Throwable {

        w.add("entity", "record");
        if (_f != null) {
            String filterWhere = _f.where(true);
            if (filterWhere != null) {
                w.add("where", filterWhere);
            }
        }
        w.add("size", "infinity");
        _df.arguments(this, w, useNames);
    }

    /**
     * With a file name, the service output is written to that file. The listener receives false
     * when the response element is null and true otherwise. Returning false from failed leaves the
     * error unhandled here, and the listener is not called in that case.
     */
    private void download(final XmlStringWriter w, String fileName,
            final ActionListener l) throws Throwable {

        ServiceCall c = new ServiceCall("asset.query");
        if (fileName != null) {
            ServerClient.FileOutput out = new ServerClient.FileOutput(new File(fileName));
            c.setOutput(out);
        }
        c.setArguments(w.document());
        c.setResponseHandler(new ServiceResponseHandler() {

            public void response(XmlDoc.Element xe) throws Throwable {

                if (xe == null) {
                    l.executed(false);
                    return;
                }
                l.executed(true);
            }

            public boolean failed(Throwable t) {

                return false;
            }

        });
        c.execute();
    }

    /**
     * Sends the format name as the output-format value, with the caller's encoding as its
     * attribute, and always builds the arguments with names enabled.
     */
    public void downloadAs(String name, DownloadFormat format,
            String encoding, ActionListener l) throws Throwable {

        XmlStringWriter w = new XmlStringWriter();
        createDownloadArgs(w, true);
        String fn = format.format();
        w.add("output-format", new String[] { "encoding", encoding }, fn);
        download(w, name, l);
    }
}
