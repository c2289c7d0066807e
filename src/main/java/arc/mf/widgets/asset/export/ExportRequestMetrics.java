/*
 * Holds the figures for an export request: totals of assets, of assets with content and of content
 * size, plus a list of per-state statistics. fromElement builds an instance from an XML element,
 * using zero for any missing number. It creates one Statistic per "statistics" child from that
 * child's total and size values and its state and to attributes. The setters let a caller replace
 * any figure after parsing.
 */
package arc.mf.widgets.asset.export;

import arc.mf.model.asset.ContentState;
import arc.utils.DataSize;
import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.List;

public class ExportRequestMetrics {

    public static class Statistic {

        private long _total;
        private long _size;
        private String _state;
        private String _to;

        public Statistic(long total, long size, String state, String to) {
            _total = total;
            _size = size;
            _state = state;
            _to = to;
        }

        public long total() {
            return _total;
        }

        public long size() {
            return _size;
        }

        public String state() {
            return _state;
        }

        public String to() {
            return _to;
        }

        /**
         * Derived on each call from the raw state and to strings rather than stored, so it always
         * reflects the current field values.
         */
        public ContentState contentState() {
            return ContentState.status(_state, _to);
        }
    }

    private long _assets;
    private long _assetsWithContent;
    private long _size;
    /**
     * Null rather than empty when the element had no statistics children, so callers must check it
     * before iterating.
     */
    private List<Statistic> _stats;

    public ExportRequestMetrics(long assets, long assetsWithContent, long size, List<Statistic> stats) {
        _assets = assets;
        _assetsWithContent = assetsWithContent;
        _size = size;
        _stats = stats;
    }

    public long totalAssets() {
        return _assets;
    }

    public void setTotalAssets(long assets) {
        _assets = assets;
    }

    public long totalAssetsWithContent() {
        return _assetsWithContent;
    }

    public void setTotalAssetsWithContent(long assetsWithContent) {
        _assetsWithContent = assetsWithContent;
    }

    public long contentSize() {
        return _size;
    }

    /**
     * Formats the raw byte count as a readable size string on each call; the stored value stays in
     * bytes.
     */
    public String contentSizeAsString() {
        return DataSize.bytesToString(_size);
    }

    public void setContentSize(long size) {
        _size = size;
    }

    public List<Statistic> statistics() {
        return _stats;
    }

    public void setStatistics(List<Statistic> stats) {
        _stats = stats;
    }

    /**
     * A null element gives a null result rather than a zero-filled instance.
     */
    public static ExportRequestMetrics fromElement(XmlDoc.Element e) throws Throwable {
        if (e == null) {
            return null;
        }
        long tas = e.longValue("total/assets", 0L);
        long twc = e.longValue("total/asset-with-content", 0L);
        long tcs = e.longValue("total/content-size", 0L);
        // The list is created lazily inside the loop, so an element without statistics children
        // yields null statistics instead of an empty list.
        List<Statistic> stats = null;
        List<XmlDoc.Element> sts = e.elements("statistics");
        if (sts != null) {
            for (XmlDoc.Element se : sts) {
                if (stats == null) {
                    stats = new ArrayList<Statistic>();
                }
                long stotal = se.longValue("total", 0L);
                long ssize = se.longValue("size", 0L);
                String sstate = se.stringValue("@state");
                String sto = se.stringValue("@to");
                stats.add(new Statistic(stotal, ssize, sstate, sto));
            }
        }
        return new ExportRequestMetrics(tas, twc, tcs, stats);
    }

}
