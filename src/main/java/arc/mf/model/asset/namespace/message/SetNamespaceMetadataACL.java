/*
 * Sends asset.namespace.meta.acl.set with a namespace path plus one meta-acl element per metadata
 * document that carries an ACL. Each element holds the document's qualified type and an acl entry
 * for each actor with permissions, laid out like the namespace ACL message. The reply is not read,
 * and the result is true.
 */
package arc.mf.model.asset.namespace.message;

import arc.mf.access.Actor;
import arc.mf.access.ActorPermission;
import arc.mf.access.MetadataDocument;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

public class SetNamespaceMetadataACL extends ObjectMessage<Boolean> {

    private NamespaceRef _ns;
    private List<MetadataDocument> _metadata;

    public SetNamespaceMetadataACL(NamespaceRef ns, List<MetadataDocument> metadata) {
        _ns = ns;
        _metadata = metadata;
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
        for (MetadataDocument md : _metadata) {
            // Documents without an ACL are skipped; a document whose actors all lack permissions
            // still yields a meta-acl holding only its type.
            if (md.acl() != null) {
                w.push("meta-acl");
                w.add("type", md.qualifiedType());
                for (Actor a : md.acl().actors()) {
                    if (!a.permissions().isEmpty()) {
                        w.push("acl");
                        w.add("actor", new String[] { "type", a.type().type() }, a.name());
                        w.push("access");
                        for (ActorPermission ap : a.permissions()) {
                            // The category chooses the element name, and the lower-cased
                            // permission enum name gives its text.
                            w.add(ap.category().elementName(), ap.permission().name().toLowerCase());
                        }
                        w.pop(); // "access"
                        w.pop(); // "acl"
                    }
                }
                w.pop(); // "meta-acl"
            }
        }
    }

    @Override
    protected String messageServiceName() {
        return "asset.namespace.meta.acl.set";
    }

    @Override
    protected String objectTypeName() {
        return "Collection";
    }

}
