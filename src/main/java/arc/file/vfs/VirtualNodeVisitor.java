package arc.file.vfs;

import java.io.IOException;

/**
 * Told of each node of a walk; each answer says how the walk goes on.
 */
public interface VirtualNodeVisitor {

	enum Result {
		CONTINUE, TERMINATE, SKIP_SUBTREE, SKIP_SIBLINGS
	}

	Result preVisitDirectory(VirtualDirectory dir) throws Throwable;

	Result visitFile(VirtualFile file) throws Throwable;

	/**
	 * A node that could not be read.
	 */
	Result visitFileFailed(VirtualNode node, IOException e) throws Throwable;

	/**
	 * After a directory's contents; e is the error that ended its listing early, or null.
	 */
	Result postVisitDirectory(VirtualDirectory dir, IOException e) throws Throwable;
}
