package arc.file.vfs;

/**
 * Gives the nodes of a file system by path.
 */
public interface VirtualFileSystem {

	VirtualNode node(String path) throws Throwable;

	boolean exists(String path) throws Throwable;

	boolean isReadable(String path) throws Throwable;
}
