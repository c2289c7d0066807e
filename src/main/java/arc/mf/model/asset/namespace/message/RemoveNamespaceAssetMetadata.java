/*
 * Calls asset.namespace.asset.meta.remove.all for a single namespace, sending only its path, and
 * returns true without reading the reply.
 */
package arc.mf.model.asset.namespace.message;

import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class RemoveNamespaceAssetMetadata extends ObjectMessage<Boolean> {

    private NamespaceRef _ns;

    public RemoveNamespaceAssetMetadata(NamespaceRef ns) {
        _ns = ns;
    }

    @Override
    protected String idToString() {
        // The short name, not the full path, identifies the message.
        return _ns.name();
    }

    @Override
    protected Boolean instantiate(XmlDoc.Element xe) throws Throwable {
        return true;
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
        // The full path is sent here, while idToString uses only the name.
        w.add("namespace", _ns.path());
    }

    @Override
    protected String messageServiceName() {
        return "asset.namespace.asset.meta.remove.all";
    }

    @Override
    protected String objectTypeName() {
        return "Collection";
    }

}
