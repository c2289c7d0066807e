/*
 * Asks asset.namespace.create to create the namespace described by a Namespace, which writes its
 * own service arguments, and answers with a NamespaceRef built from that namespace's path.
 */
package arc.mf.model.asset.namespace.message;

import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class CreateNamespace extends ObjectMessage<NamespaceRef> {

    private Namespace _ns;

    public CreateNamespace(Namespace ns) {
        _ns = ns;
    }

    @Override
    protected String idToString() {
        return _ns.name();
    }

    @Override
    protected NamespaceRef instantiate(XmlDoc.Element xe) throws Throwable {
        // The reply content is ignored; the reference comes from the local path, so "/a/b" gives a
        // ref to "/a/b".
        return new NamespaceRef(_ns.path());
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
        _ns.createServiceArgs(w);
    }

    @Override
    protected String messageServiceName() {
        return "asset.namespace.create";
    }

    @Override
    protected String objectTypeName() {
        return "Collection";
    }
}
