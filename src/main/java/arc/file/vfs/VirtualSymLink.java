package arc.file.vfs;

/**
 * A node that is a symbolic link.
 */
public interface VirtualSymLink {

	/**
	 * The target as stored in the link, which may be relative.
	 */
	String symLinkTarget() throws Throwable;
}
