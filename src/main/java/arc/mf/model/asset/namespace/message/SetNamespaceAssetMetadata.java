/*
 * Sends asset.namespace.asset.meta.set for a namespace: its path, an inherit-asset-meta flag, and,
 * for each metadata entry with values, an asset-meta element. That element carries inherit and
 * propagate attributes and a document named by the entry's namespace-qualified type. Only values
 * with a non-empty name and non-empty text are copied into that document. The reply is not read,
 * and the result is true.
 */
package arc.mf.model.asset.namespace.message;

import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.namespace.metadata.NamespaceAssetMetadata;
import arc.mf.object.ObjectMessage;
import arc.utils.StringUtil;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

public class SetNamespaceAssetMetadata extends ObjectMessage<Boolean> {

    private NamespaceRef _ns;
    private List<NamespaceAssetMetadata> _assetMetadata;
    /**
     * Set to true in the constructor and never changed, so inherit-asset-meta is always sent as
     * true.
     */
    private boolean _inheritAssetMeta;

    public SetNamespaceAssetMetadata(NamespaceRef ns, List<NamespaceAssetMetadata> assetMetadata) {
        _ns = ns;
        _assetMetadata = assetMetadata;
        // Always force metadata to be inherited.
        _inheritAssetMeta = true;
    }

    @Override
    protected String idToString() {
        return _ns.name();
    }

    @Override
    protected Boolean instantiate(XmlDoc.Element xe) throws Throwable {
        return true;
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
        w.add("namespace", _ns.path());
        w.add("inherit-asset-meta", _inheritAssetMeta);
        for (NamespaceAssetMetadata am : _assetMetadata) {
            XmlDoc.Element mvalues = am.metadataValues();
            // Entries whose values have no sub-elements produce no asset-meta element.
            if (mvalues.hasSubElements()) {
                w.push("asset-meta", new String[] { "inherit", Boolean.toString(am.inherit()), "propagate",
                        Boolean.toString(am.propagate()) });
                w.push(am.namespaceQualifiedType());
                for (XmlDoc.Element e : am.metadataValues().elements()) {
                    String name = e.qname();
                    String value = e.value();
                    // A value with an empty name or empty text is dropped, so an empty field is
                    // omitted rather than written blank.
                    if (!StringUtil.isEmptyOrNull(name) && !StringUtil.isEmptyOrNull(value)) {
                        w.add(e.qname(), e.value());
                    }
                }
                // Pop the namespace qualified document type
                w.pop();
                // Pop "asset-meta"
                w.pop();
            }
        }
    }

    @Override
    protected String messageServiceName() {
        return "asset.namespace.asset.meta.set";
    }

    @Override
    protected String objectTypeName() {
        return "Collection";
    }

}
