package arc.archive;

import java.io.Closeable;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;

/**
 * Reads the entries of an archive one after the other (see ArchiveRegistry.createInput).
 */
public class ArchiveInput implements Closeable {

	/**
	 * One entry. Its stream holds the entry's bytes until the next entry is asked for; closing it
	 * leaves the archive open.
	 */
	public static class Entry {
		private ArchiveEntry _e;
		private InputStream _in;

		Entry(ArchiveEntry e, InputStream in) {
			_e = e;
			_in = in;
		}

		/**
		 * The path within the archive, with '/' separators and no trailing '/'.
		 */
		public String name() {
			String n = _e.getName();
			return n.endsWith("/") ? n.substring(0, n.length() - 1) : n;
		}

		public boolean isDirectory() {
			return _e.isDirectory();
		}

		public InputStream stream() {
			return _in;
		}
	}

	private ArchiveInputStream<? extends ArchiveEntry> _in;
	private InputStream _entryStream;

	ArchiveInput(ArchiveInputStream<? extends ArchiveEntry> in) {
		_in = in;
		_entryStream = new FilterInputStream(in) {
			@Override
			public void close() {
			}
		};
	}

	/**
	 * The next entry, or null at the end of the archive. Entries whose data cannot be read (e.g.
	 * an unsupported compression method) are passed over.
	 */
	public Entry next() throws IOException {
		ArchiveEntry e = _in.getNextEntry();
		while (e != null && !_in.canReadEntryData(e)) {
			e = _in.getNextEntry();
		}
		return e == null ? null : new Entry(e, _entryStream);
	}

	@Override
	public void close() throws IOException {
		_in.close();
	}

	/**
	 * Reads and drops what is left of the stream, so the sender's whole reply is consumed. Returns
	 * the number of bytes dropped.
	 */
	public static long discardToEndOfStream(InputStream in) throws IOException {
		byte[] buf = new byte[64 * 1024];
		long total = 0;
		for (int n; (n = in.read(buf)) != -1;) {
			total += n;
		}
		return total;
	}
}
