package arc.mf.object.tree;

/**
 * Receives the description (tooltip text) of a tree node.
 */
public interface TreeNodeDescriptionHandler {

    void description(String description);

}
