package arc.mf.object.tree;

import java.util.List;

/**
 * Receives a range of a container's children and the total number of children. The list is null
 * when they could not be loaded.
 */
public interface TreeNodeContentsHandler {

    void loaded(long start, long end, long total, List<Node> contents);

}
