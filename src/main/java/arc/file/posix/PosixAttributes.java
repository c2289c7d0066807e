package arc.file.posix;

import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;

/**
 * Reads POSIX attributes through java.nio.
 */
public class PosixAttributes {

	/**
	 * Null where the file system has no POSIX view.
	 */
	public static POSIXFileAttributes attributes(Path p, LinkOption... options) throws Throwable {
		PosixFileAttributeView v = Files.getFileAttributeView(p, PosixFileAttributeView.class, options);
		if (v == null) {
			return null;
		}
		PosixFileAttributes a = v.readAttributes();
		return new POSIXFileAttributes(a.owner().getName(), a.group().getName(), a.permissions());
	}
}
