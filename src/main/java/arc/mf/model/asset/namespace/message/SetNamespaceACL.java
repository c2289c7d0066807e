/*
 * Sends asset.namespace.acl.set with a namespace path and one acl entry per actor that has
 * permissions. Each entry names the actor, with its type as an attribute, and lists its
 * permissions under access. The result is true once a reply is handled.
 */
package arc.mf.model.asset.namespace.message;

import arc.mf.access.Actor;
import arc.mf.access.ActorPermission;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

public class SetNamespaceACL extends ObjectMessage<Boolean> {

    private NamespaceRef _ns;
    private List<Actor> _actors;

    public SetNamespaceACL(NamespaceRef ns, List<Actor> actors) {
        _ns = ns;
        _actors = actors;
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
        w.add("namespace", _ns.path());
        for (Actor a : _actors) {
            // Actors with no permissions are skipped, so they add no acl element at all.
            if (!a.permissions().isEmpty()) {
                w.push("acl");
                w.add("actor", new String[] { "type", a.type().type() }, a.name());
                w.push("access");
                for (ActorPermission ap : a.permissions()) {
                    // Each permission becomes an element named by its category that holds the
                    // lower-cased enum name, so a constant named READ gives the text "read".
                    w.add(ap.category().elementName(), ap.permission().name().toLowerCase());
                }
                w.pop(); // "access"
                w.pop(); // "acl"
            }
        }
    }

    @Override
    protected String messageServiceName() {
        return "asset.namespace.acl.set";
    }

    @Override
    protected String objectTypeName() {
        return "Collection";
    }

}
