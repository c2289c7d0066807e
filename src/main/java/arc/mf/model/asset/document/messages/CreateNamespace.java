/*
 * Message that creates a namespace through asset.doc.namespace.create, with the MetadataNamespace
 * writing its own arguments. The result is a ref made from the namespace's name.
 */
package arc.mf.model.asset.document.messages;

import arc.mf.model.asset.document.MetadataNamespace;
import arc.mf.model.asset.document.MetadataNamespaceRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class CreateNamespace extends ObjectMessage<MetadataNamespaceRef> {

    private MetadataNamespace _ns;

    public CreateNamespace(MetadataNamespace ns) {
	_ns = ns;
    }

    @Override
    protected String idToString() {
	return _ns.name();
    }

    @Override
    protected MetadataNamespaceRef instantiate(XmlDoc.Element xe) throws Throwable {
	// The reply is ignored; the result is a fresh ref made from the namespace name this message
	// holds.
	return new MetadataNamespaceRef(_ns.name());
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
	_ns.createServiceArgs(w);
    }

    @Override
    protected String messageServiceName() {
	return "asset.doc.namespace.create";
    }

    @Override
    protected String objectTypeName() {
	return "Metadata Namespace";
    }
}
