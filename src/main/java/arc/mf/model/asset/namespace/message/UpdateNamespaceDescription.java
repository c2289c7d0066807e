/*
 * Issues asset.namespace.description.set for one namespace. Argument writing is delegated to the
 * namespace's updateDescriptionServiceArgs, and the result is true whenever the call returns,
 * without reading the reply.
 */
package arc.mf.model.asset.namespace.message;

import arc.mf.model.asset.namespace.Namespace;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class UpdateNamespaceDescription extends ObjectMessage<Boolean> {

    private Namespace _ns;

    public UpdateNamespaceDescription(Namespace ns) {

        _ns = ns;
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

        _ns.updateDescriptionServiceArgs(w);

    }

    @Override
    protected String messageServiceName() {

        return "asset.namespace.description.set";
    }

    @Override
    protected String objectTypeName() {

        // Results are tagged with the Collection object type, the same as the other namespace
        // messages here.
        return "Collection";
    }
}
