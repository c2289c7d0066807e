/*
 * A grid block listing assets related to one asset, filtered by relationship, entity and mime
 * type, with metadata templates and default summary columns. The asset id must be set with
 * setAssetId before query is used, because the query text is built from it.
 */
package arc.mf.model.asset.model;

import arc.mf.model.asset.Asset;
import arc.mf.model.asset.document.MetadataTemplate;
import arc.utils.ListUtil;
import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.Collection;

public class RelatedBlock extends GridBlock {

    private Collection<String> _relationShips;

    private Collection<String> _entityTypes;

    private Collection<String> _mimeTypes;

    @SuppressWarnings("unused")
    private String _model;

    private Collection<MetadataTemplate> _tms;
    
    private long _id = -1;

    public RelatedBlock(String label, String instructions, String tabId, String rowId, Integer width, int order) {

        super(label, instructions, tabId, rowId, width, order);
    }

    public RelatedBlock(XmlDoc.Element element, String model) throws Throwable {

        // Reads the instruction child, not the instructions child that LayoutBlock's XML
        // constructor reads.
        this(element.value("label"), element.value("instruction"), element.value("tab"), element.value("row"),
                element.value("width") == null ? null : element.intValue("width"),
                element.value("order") == null ? Integer.MIN_VALUE : element.intValue("order"));
        _relationShips = element.values("relationship");
        _entityTypes = element.values("entity");
        _mimeTypes = element.values("mime-type");
        _model = model;

        // Each template/metadata child is expected to hold a definition element, which becomes a
        // MetadataTemplate.
        _tms = element.elements("template/metadata", new Transformer<XmlDoc.Element, MetadataTemplate>() {

            @Override
            public MetadataTemplate transform(XmlDoc.Element templateElement) throws Throwable {

                return new MetadataTemplate(templateElement.element("definition"));
            }
        });
        addSummaries(element);
        // With no configured summaries, the block shows two default columns: the relationship and
        // the related asset id.
        if (ListUtil.isEmpty(summaries())) {
            addSummary(new AssetModelEntity.Summary("related", "relationship"));
            addSummary(new AssetModelEntity.Summary("@id", "related-asset-id"));
        }
    }

    @Override
    public Type type() {

        return Type.RELATED;
    }

    @Override
    public String query(Asset asset) {

        // Before setAssetId this gives related to (id=-1); after setAssetId(42) it gives related
        // to (id=42).
        return "related to (id=" + _id + ")";
    }

    public Collection<String> relationShips() {

        return _relationShips;
    }
    
    public void setAssetId(long id) {
        this._id = id;
    }
    
    public Collection<MetadataTemplate> template() {
        return _tms;
    }
}
