/*
 * Asks asset.namespace.exists whether the namespace at a ref's path exists, sending that path and
 * reading the boolean exists value of the reply as the result.
 */
package arc.mf.model.asset.namespace.message;

import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class NamespaceExists extends ObjectMessage<Boolean> {

    private NamespaceRef _ns;

    public NamespaceExists(NamespaceRef ns) {
        _ns = ns;
    }

    @Override
    protected String idToString() {
        return _ns.name();
    }

    @Override
    protected Boolean instantiate(XmlDoc.Element xe) throws Throwable {
        // Unlike the other messages here, the result comes from the reply, not a constant true.
        return xe.booleanValue("exists");
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
        w.add("namespace", _ns.path());
    }

    @Override
    protected String messageServiceName() {
        return "asset.namespace.exists";
    }

    @Override
    protected String objectTypeName() {
        return "Collection";
    }

}
