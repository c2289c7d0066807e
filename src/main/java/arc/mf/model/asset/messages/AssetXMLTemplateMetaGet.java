/*
 * Merges a separate XML template asset into the template metadata request. It reuses the parent's
 * reply parsing and replaces only the request arguments.
 */
package arc.mf.model.asset.messages;

import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.xml.XmlWriter;

public class AssetXMLTemplateMetaGet extends
        AssetTemplateMetaGet {

    private AssetRef _xml;

    public AssetXMLTemplateMetaGet(AssetRef a, AssetRef xml) {
        super(a);
        _xml = xml;
    }

    public AssetXMLTemplateMetaGet(Asset a, AssetRef xml) {
        super(a);
        _xml = xml;
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {

        // Writes every argument itself instead of calling super, so the parent's template format
        // is replaced by xml-template-merge.
        w.add("id", id());
        w.add("xml-template-id", _xml.id());
        w.add("format", "xml-template-merge");
    }
}
