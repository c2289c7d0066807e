package arc.mf.xml.defn;

/**
 * Visits the nodes of a definition tree; returning false stops the walk.
 */
public interface NodeVisitor {

    boolean visit(Node n);

}
