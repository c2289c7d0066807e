package arc.mf.model.asset.document;

import arc.mf.client.util.Fuzzy;
import arc.mf.model.asset.namespace.NamespaceRef;

/**
 * Whether the user may access, create and modify documents of a type in a namespace.
 */
public class NamespaceDocumentAccess {

    private NamespaceRef _ns;
    private Fuzzy _access;
    private Fuzzy _create;
    private Fuzzy _modify;

    public NamespaceDocumentAccess(NamespaceRef ns, Fuzzy access, Fuzzy create, Fuzzy modify) {
        _ns = ns;
        _access = access;
        _create = create;
        _modify = modify;
    }

    public NamespaceRef namespace() {
        return _ns;
    }

    public Fuzzy access() {
        return _access;
    }

    public Fuzzy create() {
        return _create;
    }

    public Fuzzy modify() {
        return _modify;
    }

}
