package arc.archive;

import java.io.OutputStream;

/**
 * Makes the archives that the file-system compiler sends as one piece. They are written as zip at
 * the given compression level (0-9, -1 for the default).
 */
public class ArchiveArcVersionFactory {

	public static ArchiveOutput createArchiveArcOutput(OutputStream os, int level, boolean closeStream)
			throws Throwable {
		return ArchiveRegistry.createOutput(os, ArchiveRegistry.ZIP, level, closeStream);
	}
}
