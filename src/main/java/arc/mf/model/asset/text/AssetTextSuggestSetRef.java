/*
 * Fetches text suggestions for assets from the asset.text.query.suggest service, narrowed by an
 * optional asset set filter. The filter's search flags choose which text types are queried and its
 * where clause is passed on, and any change to the filter calls reset on this reference. Counting
 * limits set through setMaxCount and setMaxCountEach go into a count element built here in place
 * of the base class's.
 */
package arc.mf.model.asset.text;

import arc.mf.client.util.StateChangeListener;
import arc.mf.model.asset.filter.AssetSetFilter;
import arc.mf.model.text.TextSuggestSetRef;
import arc.xml.XmlStringWriter;

public class AssetTextSuggestSetRef extends TextSuggestSetRef {

    public static final String RESOLVE_SERVICE_NAME = "asset.text.query.suggest";

    private AssetSetFilter _filter;
    private long _maxCount;
    private long _maxCountEach;

    public AssetTextSuggestSetRef(AssetSetFilter filter) {

        _filter = filter;

        // Reset if filter changes
        if (filter != null) {
            filter.addChangeListener(new StateChangeListener() {

                @Override
                public void notifyOfChangeInState() {
                    reset();
                }

            });
        }

        // Both limits start at Long.MAX_VALUE, so they put no cap on the counts until set.
        _maxCount = Long.MAX_VALUE;
        _maxCountEach = Long.MAX_VALUE;

    }

    public void setMaxCount(long max) {

        _maxCount = max;
        // A positive max turns member counting on in the base class; zero or a negative value
        // turns it off, so setMaxCount(0) disables counting.
        if (max > 0) {
            super.setCountMembers(true);
        } else {
            super.setCountMembers(false);
        }

    }

    public void setMaxCountEach(long countEach) {

        _maxCountEach = countEach;

    }

    @Override
    protected void resolveServiceArgs(XmlStringWriter w, long start, int size,
            boolean count) throws Throwable {

        // The base class always gets false for count so it writes no count of its own; the count
        // element with each, max and max-each attributes is added below instead.
        super.resolveServiceArgs(w, start, size, false);

        if (count) {
            w.add("count",
                    new String[] { "each", String.valueOf(true), "max",
                            String.valueOf(_maxCount), "max-each",
                            String.valueOf(_maxCountEach) }, count);
        }
        if (_filter != null) {
            // Each enabled search flag adds one type element, so with none enabled no type is
            // sent.
            if (_filter.searchAnnotations()) {
                w.add("type", "atext");
            }
            if (_filter.searchContent()) {
                w.add("type", "ctext");
            }
            if (_filter.searchDescription()) {
                w.add("type", "dtext");
            }
            if (_filter.searchMeta()) {
                w.add("type", "mtext");
            }
            if (_filter.searchNameText()) {
                w.add("type", "ntext");
            }
            if (_filter.searchName()) {
                w.add("type", "name");
            }
            // where(false) may return null, in which case no where element is added.
            String where = _filter.where(false);
            if (where != null) {
                w.add("where", where);
            }
        }

    }

    @Override
    protected String resolveServiceName() {

        return RESOLVE_SERVICE_NAME;

    }

}
