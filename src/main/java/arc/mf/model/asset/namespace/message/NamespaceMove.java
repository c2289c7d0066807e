/*
 * Moves a namespace to another namespace through asset.namespace.move, sending the source path as
 * namespace and the target path as to, and yields true once a reply is handled.
 */
package arc.mf.model.asset.namespace.message;

import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class NamespaceMove extends ObjectMessage<Boolean> {

    private NamespaceRef _ns;
    private NamespaceRef _to;

    public NamespaceMove(NamespaceRef ns, NamespaceRef to) {
        _ns = ns;
        _to = to;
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
        // Both refs must be non-null, as each path is read here.
        w.add("namespace", _ns.path());
        w.add("to", _to.path());
    }

    @Override
    protected String messageServiceName() {
        return "asset.namespace.move";
    }

    @Override
    protected String objectTypeName() {
        return "Collection";
    }

}
