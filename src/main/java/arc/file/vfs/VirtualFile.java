package arc.file.vfs;

import arc.streams.LongInputStream;

/**
 * A node with content: a regular file, a link or another non-directory entry.
 */
public abstract class VirtualFile extends VirtualNode {

	protected VirtualFile(Type type) {
		super(type);
	}

	public abstract long size() throws Throwable;

	public abstract LongInputStream openInputStream() throws Throwable;
}
