/*
 * Wraps one Namespace in an asset.namespace.update call. The namespace writes its own arguments
 * through updateDescriptionServiceArgs, and the reply is ignored, so a completed call yields true.
 */
package arc.mf.model.asset.namespace.message;

import arc.mf.model.asset.namespace.Namespace;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

/**
 * @note An API message that performs the asset.namespace.update service.
 */
public class UpdateNamespace extends ObjectMessage<Boolean> {

    private Namespace _ns;

    public UpdateNamespace(Namespace ns) {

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

        // The namespace object decides which fields go into the request; this message adds nothing
        // of its own.
        _ns.updateDescriptionServiceArgs(w);

    }

    @Override
    protected String messageServiceName() {

        return "asset.namespace.update";
    }

    @Override
    protected String objectTypeName() {

        return "Collection";
    }

}
