/*
 * Calls asset.namespace.template.remove for one namespace, sending only its path, and returns true
 * without reading the reply.
 */
package arc.mf.model.asset.namespace.message;

import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class RemoveNamespaceTemplates extends ObjectMessage<Boolean> {

    private NamespaceRef _ns;

    public RemoveNamespaceTemplates(NamespaceRef ns) {
        _ns = ns;
    }

    @Override
    protected String idToString() {
        return _ns.name();
    }

    @Override
    protected Boolean instantiate(XmlDoc.Element xe) throws Throwable {
        // No reply field is read, so the result is true for any reply.
        return true;
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
        // The path goes out as the namespace argument, for example "/a/b".
        w.add("namespace", _ns.path());
    }

    @Override
    protected String messageServiceName() {
        return "asset.namespace.template.remove";
    }

    @Override
    protected String objectTypeName() {
        return "Collection";
    }

}
