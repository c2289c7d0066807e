/*
 * Resolves a namespace's behaviour set through ObjectRef: resolveServiceArgs sends the namespace
 * path to asset.namespace.behaviour.describe, and instantiate builds a NamespaceBehaviourSet from
 * the child elements of the reply.
 */
package arc.mf.model.asset.namespace.behaviour;

import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.object.ObjectRef;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

public class NamespaceBehaviourSetRef extends ObjectRef<NamespaceBehaviourSet> {

    private NamespaceRef _ns;

    public NamespaceBehaviourSetRef(NamespaceRef ns) {
        _ns = ns;
    }

    @Override
    protected NamespaceBehaviourSet instantiate(XmlDoc.Element xe) throws Throwable {
        // An absent reply element gives a null set rather than an empty one.
        if (xe == null) {
            return null;
        }
        return new NamespaceBehaviourSet(xe.elements());
    }

    @Override
    public String referentTypeName() {
        return "NamespaceBehavioutSet";
    }

    @Override
    protected String resolveServiceName() {
        return "asset.namespace.behaviour.describe";
    }

    @Override
    public String idToString() {
        // The namespace path, not its name, identifies this reference.
        return _ns.path();
    }

    @Override
    protected void resolveServiceArgs(XmlStringWriter w) throws Throwable {
        w.add("namespace", _ns.path());
    }

}
