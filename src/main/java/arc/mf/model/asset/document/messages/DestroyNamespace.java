/*
 * Message that destroys a namespace through asset.doc.namespace.destroy, identified by the ref's
 * name.
 */
package arc.mf.model.asset.document.messages;

import arc.mf.model.asset.document.MetadataNamespaceRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class DestroyNamespace extends ObjectMessage<MetadataNamespaceRef> {

    private MetadataNamespaceRef _namespace = null;

    public DestroyNamespace(MetadataNamespaceRef ns) {
	_namespace = ns;
    }

    @Override
    protected String idToString() {
	return _namespace.name();
    }

    @Override
    protected MetadataNamespaceRef instantiate(XmlDoc.Element xe)
	    throws Throwable {
	// The reply is not examined; the caller gets back the ref it passed in.
	return _namespace;
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
	// The ref must be non-null here, because its name is read without a check.
	w.add("namespace", _namespace.name());
    }

    @Override
    protected String messageServiceName() {
	return "asset.doc.namespace.destroy";
    }

    @Override
    protected String objectTypeName() {
	return "MetadataNamespace";
    }

}
