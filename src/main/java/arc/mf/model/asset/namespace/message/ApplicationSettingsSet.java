/*
 * Sends asset.namespace.application.settings.set for one namespace and application.
 * messageServiceArgs writes the namespace path, the application name and the supplied settings
 * element inside a settings wrapper. instantiate returns true whatever the reply holds.
 */
package arc.mf.model.asset.namespace.message;

import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class ApplicationSettingsSet extends ObjectMessage<Boolean> {

    private NamespaceRef _ns;
    private String _app;
    private XmlDoc.Element _se;

    public ApplicationSettingsSet(Namespace ns, String app, XmlDoc.Element se) {
        // A Namespace is first wrapped in a NamespaceRef, so both constructors share one stored
        // form.
        this(new NamespaceRef(ns), app, se);
    }

    public ApplicationSettingsSet(NamespaceRef ns, String app, XmlDoc.Element se) {
        _ns = ns;
        _app = app;
        _se = se;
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
        w.add("app", _app);
        // The caller's element is written nested under settings, and pop then closes that wrapper.
        w.push("settings");
        w.add(_se, false);
        w.pop();
    }

    @Override
    protected String messageServiceName() {
        return "asset.namespace.application.settings.set";
    }

    @Override
    protected String objectTypeName() {
        return "Collection";
    }

}
