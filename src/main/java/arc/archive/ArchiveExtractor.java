package arc.archive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unpacks an archive into a folder.
 */
public class ArchiveExtractor {

	/**
	 * Told of progress while unpacking; either call may throw to stop the extraction.
	 */
	public interface Terminator {
		void checkIfTerminatedAfterEntry() throws Throwable;

		void checkIfTerminatedProcessed(long nbBytes) throws Throwable;
	}

	/**
	 * Writes every entry of in under dir (created first when createDir is set) and returns the
	 * number of entries written. An existing file is replaced only when overwrite is set; otherwise
	 * its entry is passed over and not counted. Written files are made read-only when readOnly is
	 * set. An entry whose path leads outside dir fails the extraction.
	 */
	public static long extract(ArchiveInput in, File dir, boolean createDir, boolean overwrite, boolean readOnly,
			Terminator t) throws Throwable {
		if (createDir) {
			dir.mkdirs();
		}
		String root = dir.getCanonicalPath() + File.separator;
		long nb = 0;
		for (ArchiveInput.Entry e = in.next(); e != null; e = in.next()) {
			File f = new File(dir, e.name());
			if (!(f.getCanonicalPath() + File.separator).startsWith(root)) {
				throw new IOException("Archive entry outside the destination folder: " + e.name());
			}
			if (e.isDirectory()) {
				f.mkdirs();
			} else {
				if (f.exists()) {
					if (!overwrite) {
						continue;
					}
					f.setWritable(true);
				}
				f.getParentFile().mkdirs();
				try (OutputStream os = new FileOutputStream(f)) {
					copy(e.stream(), os, t);
				}
				if (readOnly) {
					f.setReadOnly();
				}
			}
			nb++;
			if (t != null) {
				t.checkIfTerminatedAfterEntry();
			}
		}
		return nb;
	}

	private static void copy(InputStream in, OutputStream os, Terminator t) throws Throwable {
		byte[] buf = new byte[64 * 1024];
		for (int n; (n = in.read(buf)) != -1;) {
			os.write(buf, 0, n);
			if (t != null) {
				t.checkIfTerminatedProcessed(n);
			}
		}
	}
}
