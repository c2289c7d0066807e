package arc.mf.object;

import arc.mf.desktop.server.ServiceCall;
import arc.mf.desktop.server.ServiceResponseHandler;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * Local reference to an ordered, server-side collection that is fetched in ranges.
 * <p>
 * A collection that does not support paging (the default) is fetched whole with one call, cached,
 * and handed back whole for every range; callers slice it. A paging collection fetches the
 * requested range (start, size = end - start) and keeps the last page. The members are the reply
 * elements named by objectElementNames(). The total comes from total(xe) (by default
 * <code>cursor/total</code>, which the server sends when asked to count); when the reply gives none
 * and the page came back short, the total is start plus the page size.
 */
public abstract class OrderedCollectionRef<T> {

    private List<T> _members;
    private long _start;
    private boolean _whole;
    private long _total;
    private boolean _countMembers;
    private volatile ServiceCall _request;

    public OrderedCollectionRef() {
        _total = -1;
    }

    /**
     * A collection whose members are all known: it resolves without a server call.
     */
    public OrderedCollectionRef(List<T> members) {
        _members = members;
        _whole = true;
        _total = members.size();
    }

    /**
     * Asks the server to count all members with each range request.
     */
    public void setCountMembers(boolean count) {
        _countMembers = count;
    }

    /**
     * Total number of members known from the last reply, or -1 if unknown.
     */
    public long totalNumberOfMembers() {
        return _total;
    }

    /**
     * True if the entry is among the members held locally.
     */
    public boolean cached(T entry) {
        List<T> ms = _members;
        return ms != null && ms.contains(entry);
    }

    /**
     * Drops cached members and the total, cancelling any request in progress.
     */
    public void reset() {
        cancel();
        _members = null;
        _whole = false;
        _total = -1;
    }

    /**
     * Cancels the request in progress, if any. Its handler is not called.
     */
    public synchronized void cancel() {
        ServiceCall r = _request;
        _request = null;
        if (r != null) {
            r.abort();
        }
    }

    public boolean supportsPaging() {
        return false;
    }

    public int defaultPagingSize() {
        return 100;
    }

    public boolean supportContainmentCheck() {
        return false;
    }

    /**
     * True when one call fetches all members; by default, when paging is not supported.
     */
    public boolean canResolveEntireCollection() {
        return !supportsPaging();
    }

    public void resolve(long start, long end, final CollectionResolveHandler<T> rh) throws Throwable {
        final boolean whole = !supportsPaging() || canResolveEntireCollection();
        List<T> ms;
        long cachedStart;
        boolean cachedWhole;
        synchronized (this) {
            ms = _members;
            cachedStart = _start;
            cachedWhole = _whole;
        }
        if (ms != null) {
            if (cachedWhole) {
                rh.resolved(whole ? ms : slice(ms, start, end));
                return;
            }
            if (start >= cachedStart && end <= cachedStart + ms.size()) {
                rh.resolved(slice(ms, start - cachedStart, end - cachedStart));
                return;
            }
        }
        cancel();
        long n = end - start;
        final int size = (n <= 0 || n > Integer.MAX_VALUE) ? defaultPagingSize() : (int) n;
        final long from = whole ? 0 : start;
        XmlStringWriter w = new XmlStringWriter();
        resolveServiceArgs(w, from, size, _countMembers);
        final ServiceCall sc = new ServiceCall(resolveServiceName());
        sc.setArguments(w.document());
        sc.setResponseHandler(new ServiceResponseHandler() {

            @Override
            public void response(XmlDoc.Element xe) throws Throwable {
                // Replies come on service threads: checked and delivered under the lock, so a
                // stale reply can neither overtake nor clear the request that superseded it.
                synchronized (OrderedCollectionRef.this) {
                    if (_request != sc) {
                        // Cancelled or superseded: the reply is stale.
                        return;
                    }
                    loaded(from, size, whole, xe, rh);
                }
            }

            @Override
            public boolean failed(Throwable t) {
                synchronized (OrderedCollectionRef.this) {
                    if (_request == sc) {
                        _request = null;
                        try {
                            rh.resolved(null);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
                return false;
            }
        });
        synchronized (this) {
            _request = sc;
        }
        sc.execute();
    }

    /**
     * Handles a range reply: members, total and cache.
     */
    void loaded(long start, int size, boolean whole, XmlDoc.Element xe, CollectionResolveHandler<T> rh)
            throws Throwable {
        _request = null;
        if (xe == null) {
            rh.resolved(null);
            return;
        }
        List<T> ms = new ArrayList<T>();
        for (String en : objectElementNames()) {
            List<XmlDoc.Element> es = xe.elements(en);
            if (es != null) {
                for (XmlDoc.Element e : es) {
                    ms.add(instantiate(e));
                }
            }
        }
        long total = whole ? ms.size() : total(xe);
        if (total < 0 && ms.size() < size) {
            total = start + ms.size();
        }
        _total = total;
        _members = ms;
        _start = start;
        _whole = whole;
        rh.resolved(ms);
    }

    private static <T> List<T> slice(List<T> ms, long from, long to) {
        int s = (int) Math.min(Math.max(from, 0), ms.size());
        int e = (int) Math.min(Math.max(to, s), ms.size());
        return new ArrayList<T>(ms.subList(s, e));
    }

    /**
     * Total number of members given by a reply, or -1 when it gives none.
     */
    protected long total(XmlDoc.Element xe) throws Throwable {
        return xe.longValue("cursor/total", -1);
    }

    protected String idToString() {
        return referentTypeName();
    }

    protected abstract String referentTypeName();

    protected abstract String resolveServiceName();

    protected abstract void resolveServiceArgs(XmlStringWriter w, long start, int size, boolean count)
            throws Throwable;

    protected abstract String[] objectElementNames();

    protected abstract T instantiate(XmlDoc.Element xe) throws Throwable;

}
