/*
 * Lazily resolves the template set of one namespace. It calls
 * asset.namespace.template.metadata.generate with the namespace path and builds a
 * NamespaceTemplateSet from the reply's templates element.
 */
package arc.mf.model.asset.namespace.template;

import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.object.ObjectRef;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

/**
 * @note A reference to the NamespaceTemplateSet of a namespace.
 */
public class NamespaceTemplateSetRef extends ObjectRef<NamespaceTemplateSet> {

    private NamespaceRef _ns;
    private boolean _forNamespace;

    public NamespaceTemplateSetRef(NamespaceRef ns) {

        this(ns, false);
    }

    public NamespaceTemplateSetRef(NamespaceRef ns, boolean forNamespace) {

        _ns = ns;
        // When forNamespace is true the request also sends for=namespace; the one-argument
        // constructor leaves it off.
        _forNamespace = forNamespace;
    }

    @Override
    protected NamespaceTemplateSet instantiate(XmlDoc.Element xe) throws Throwable {

        // If the reply has no templates element, the set is built from null and its templates()
        // returns null.
        return new NamespaceTemplateSet(xe.element("templates"));
    }

    @Override
    public String referentTypeName() {

        return "NamespaceTemplateSet";
    }

    @Override
    protected String resolveServiceName() {

        return "asset.namespace.template.metadata.generate";
    }

    @Override
    public String idToString() {

        return _ns.path();
    }

    @Override
    protected void resolveServiceArgs(XmlStringWriter w) throws Throwable {

        w.add("namespace", _ns.path());
        if (_forNamespace) {
            w.add("for", "namespace");
        }

    }
}
