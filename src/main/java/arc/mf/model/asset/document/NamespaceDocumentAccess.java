package arc.mf.model.asset.document;

import arc.mf.client.util.Fuzzy;
import arc.mf.model.asset.namespace.NamespaceRef;

/**
 * Whether the user may access, create and modify documents of a type in a namespace.
 */
public class NamespaceDocumentAccess {

    public NamespaceDocumentAccess(NamespaceRef ns, Fuzzy access, Fuzzy create, Fuzzy modify) {
    }

}
