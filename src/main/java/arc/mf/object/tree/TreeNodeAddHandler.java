package arc.mf.object.tree;

/**
 * Told when a node has been added to a container.
 */
public interface TreeNodeAddHandler {
}
