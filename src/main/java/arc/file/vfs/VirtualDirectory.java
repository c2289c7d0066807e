package arc.file.vfs;

import java.util.List;

/**
 * A node that holds other nodes.
 */
public abstract class VirtualDirectory extends VirtualNode {

	protected VirtualDirectory() {
		super(Type.DIRECTORY);
	}

	/**
	 * The nodes directly inside, or null where they are only reached by visit.
	 */
	public abstract List<VirtualNode> contents() throws Throwable;
}
