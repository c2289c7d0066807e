/*
 * Renames a namespace through asset.namespace.rename, sending its current path and the new name,
 * and answers true without reading the reply.
 */
package arc.mf.model.asset.namespace.message;

import arc.mf.model.asset.namespace.Namespace;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class RenameNamespace extends ObjectMessage<Boolean> {

    private Namespace _ns;
    private String _name;

    public RenameNamespace(Namespace ns, String name) {
        _ns = ns;
        _name = name;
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
        // Only the new name is sent, not a new path, so "/a/b" with "c" sends namespace "/a/b" and
        // name "c".
        w.add("name", _name);
    }

    @Override
    protected String messageServiceName() {
        return "asset.namespace.rename";
    }

    @Override
    protected String objectTypeName() {
        return "Collection";
    }

}
