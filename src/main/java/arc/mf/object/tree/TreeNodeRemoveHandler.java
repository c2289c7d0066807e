package arc.mf.object.tree;

/**
 * Told when a node has been removed from a container.
 */
public interface TreeNodeRemoveHandler {
}
