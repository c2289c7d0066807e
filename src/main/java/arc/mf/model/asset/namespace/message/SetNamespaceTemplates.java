/*
 * Sends the asset.namespace.template.set request for one namespace. It writes the namespace path,
 * then a single template element holding one metadata entry per supplied template. The reply is
 * not read, so a completed call always yields true.
 */
package arc.mf.model.asset.namespace.message;

import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.namespace.template.NamespaceTemplate;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

public class SetNamespaceTemplates extends ObjectMessage<Boolean> {

    private NamespaceRef _ns;
    private List<NamespaceTemplate> _templates;

    public SetNamespaceTemplates(NamespaceRef ns, List<NamespaceTemplate> templates) {

        _ns = ns;
        _templates = templates;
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
        w.push("template");
        // Each template's requirement and scope names are written in lower case, so both must be
        // non-null. An empty list produces an empty template element.
        for (NamespaceTemplate t : _templates) {
            w.push("metadata");
            w.add("definition", new String[] { "requirement", t.requirement().name().toLowerCase() },
                    t.namespaceQualifiedType());
            w.add(t.templateValues());
            w.add("scope", t.scope().name().toLowerCase());
            w.pop();

        }
        w.pop();

    }

    @Override
    protected String messageServiceName() {

        return "asset.namespace.template.set";
    }

    @Override
    protected String objectTypeName() {

        return "Collection";
    }

}
