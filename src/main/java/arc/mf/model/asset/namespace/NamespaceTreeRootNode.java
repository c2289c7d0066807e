/*
 * Resolves the namespace after the base constructor runs and reapplies the access-control and
 * visibility adornments from the resolved object. The scheduled-event adornment keeps its
 * base-constructor state.
 */
package arc.mf.model.asset.namespace;

import arc.mf.client.util.Fuzzy;
import arc.mf.object.ObjectResolveHandler;

/**
 * 
 * A subclass of NamespaceTreeNode which manages any extra ACL and visibility adornments.
 * 
 *
 */
public class NamespaceTreeRootNode extends NamespaceTreeNode {

    public NamespaceTreeRootNode(NamespaceTreeRef ns, boolean readOnly, NamespaceAdorner nsa) throws Throwable {

        super(ns, readOnly, nsa);

        ns.resolve(new ObjectResolveHandler<Namespace>() {

            @Override
            public void resolved(Namespace ns) {
                if (ns != null) {
                    // hasACL maps only to YES or NO, never an unknown Fuzzy value.
                    addOrRemoveACLAdornment(ns.hasACL() ? Fuzzy.YES : Fuzzy.NO, nsa);
                    addOrRemoveHiddenAdornment(ns.hasRestrictedVisibility(), nsa);

                }
            }
        });
    }

}
