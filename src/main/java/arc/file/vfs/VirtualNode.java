package arc.file.vfs;

import arc.file.posix.POSIXFileAttributes;

import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;

/**
 * An entry of a file system: a file, a directory, a link or something else.
 */
public abstract class VirtualNode {

	public enum Type {
		REGULAR_FILE, DIRECTORY, SYMLINK, OTHER
	}

	private Type _type;

	protected VirtualNode(Type type) {
		_type = type;
	}

	public abstract String path() throws Throwable;

	public abstract String name() throws Throwable;

	public abstract boolean isReadable() throws Throwable;

	public abstract boolean exists() throws Throwable;

	/**
	 * Walks this node (and, for a directory, what lies below it) with the visitor.
	 */
	public abstract VirtualNodeVisitor.Result visit(VirtualNodeVisitor v) throws Throwable;

	/**
	 * The path of p relative to this node, or null when it cannot be given.
	 */
	public abstract String relativize(VirtualNode p) throws Throwable;

	public abstract BasicFileAttributes basicAttributes() throws Throwable;

	/**
	 * Null where the file system has no POSIX attributes.
	 */
	public abstract POSIXFileAttributes posixAttributes() throws Throwable;

	public abstract VirtualNodeSecurity security(boolean includeInherited) throws Throwable;

	public abstract FileTime lastModifiedTime() throws Throwable;

	/**
	 * Null at the root.
	 */
	public abstract VirtualNode parent() throws Throwable;
}
