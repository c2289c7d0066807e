package arc.mf.object.tree;

/**
 * Told of changes to a subscribed tree node and its children.
 */
public interface NodeListener {

    void added(Node parent, Node n, int idx);

    void removed(Node parent, Node n);

    void modified(Node n);

    void changeInMembers(Node n);

}
