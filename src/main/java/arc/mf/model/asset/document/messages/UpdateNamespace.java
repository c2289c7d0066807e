/*
 * Message that updates a namespace through asset.doc.namespace.update, letting the
 * MetadataNamespace write its own arguments.
 */
package arc.mf.model.asset.document.messages;

import arc.mf.model.asset.document.MetadataNamespace;
import arc.mf.model.asset.document.MetadataNamespaceRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class UpdateNamespace extends ObjectMessage<MetadataNamespaceRef> {

    private MetadataNamespace _namespace = null;

    public UpdateNamespace(MetadataNamespace ns) {
	_namespace = ns;
    }

    @Override
    protected String idToString() {
	return _namespace.name();
    }

    @Override
    protected MetadataNamespaceRef instantiate(XmlDoc.Element xe)
	    throws Throwable {
	// Nothing from the reply is used; the returned ref is made from the namespace name.
	return new MetadataNamespaceRef(_namespace.name());
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
	_namespace.updateServiceArgs(w);
    }

    @Override
    protected String messageServiceName() {
	return "asset.doc.namespace.update";
    }

    @Override
    protected String objectTypeName() {
	return "MetadataNamespace";
    }

}
