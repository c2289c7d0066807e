/*
 * A grid block whose rows come from a query string, optionally run through a named service instead
 * of the grid's default service. Tokens are parsed from the query once at construction and reused
 * each time query(asset) fills in the query for an asset.
 */
package arc.mf.model.asset.model;

import arc.mf.model.asset.Asset;
import arc.mf.model.asset.model.actions.ContentDownloadAction;
import arc.mf.model.service.ServiceRef;
import arc.xml.XmlDoc;

import java.util.Collection;
import java.util.List;

public class QueryBlock extends GridBlock {

    private String _query;

    private ServiceRef _service;

    private Collection<String> _tokens;
    
    @Override
    public Type type() {

        return Type.QUERY;
    }

    public QueryBlock(String label, String instructions, String tabId, String rowId, Integer width, int order,
            String query, String service) {

        this(label, instructions, tabId, rowId, width, order, null, query, service);
    }

    public QueryBlock(String label, String instructions, String tabId, String rowId, Integer width, int order,
            List<AssetModelEntity.Summary> summaries, String query, String service) {

        super(label, instructions, tabId, rowId, width, order, summaries);
        _query = query;
        _tokens = makeTokens(_query);
        if (service != null) {
            _service = new ServiceRef(service);
        }
    }

    public QueryBlock(XmlDoc.Element element) throws Throwable {

        super(element);
        _query = element.value("query");
        _tokens = makeTokens(_query);
        // Without query-service the field stays null and service() falls back to the grid default.
        String service = element.value("query-service");
        if (service != null) {
            _service = new ServiceRef(service);
        }

        /*
         * add content download action if enable-content-download is true
         */
        if (element.booleanValue("enable-content-download", false)) {
            addEntryService(new ContentDownloadAction());
        }
    }

    @Override
    public String query(Asset asset) {

        // Uses the tokens computed at construction, so _query and _tokens must be kept in step.
        return edit(asset, true, _query, _tokens);
    }
    
    @Override
    public String xpath(Asset asset, String xpath) {
        // Unlike query, this tokenizes the given xpath again on every call.
        return edit(asset, true, xpath, makeTokens(xpath));
    }

    @Override
    public ServiceRef service() {

        if (_service == null) {
            return super.service();
        }
        return _service;
    }

}
