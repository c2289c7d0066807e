/*
 * Requests asset.namespace.destroy for a namespace given as a Namespace or a NamespaceRef, sending
 * only its path and answering true once the reply is processed.
 */
package arc.mf.model.asset.namespace.message;

import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class DestroyNamespace extends ObjectMessage<Boolean> {

    private NamespaceRef _ns;

    public DestroyNamespace(Namespace ns) {
        // A Namespace is wrapped in a NamespaceRef, so only the ref is stored.
        this(new NamespaceRef(ns));
    }

    public DestroyNamespace(NamespaceRef ns) {
        _ns = ns;
    }

    @Override
    protected String idToString() {
        return _ns.name();
    }

    @Override
    protected Boolean instantiate(XmlDoc.Element xe) throws Throwable {
        // The reply body is not read; the result is always true.
        return true;
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
        w.add("namespace", _ns.path());
    }

    @Override
    protected String messageServiceName() {
        return "asset.namespace.destroy";
    }

    @Override
    protected String objectTypeName() {
        return "Collection";
    }

}
