package arc.mf.model.asset.namespace;

/**
 * Adds application-specific adornments to namespace tree nodes.
 */
public interface NamespaceAdorner {

    void adorn(NamespaceTreeNode node);

}
