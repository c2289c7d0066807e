package arc.archive;

import arc.streams.LongInputStream;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

/**
 * Writes entries into an archive (see ArchiveRegistry.createOutput). close() finishes the archive.
 */
public class ArchiveOutput implements Closeable {

	@SuppressWarnings("rawtypes")
	private ArchiveOutputStream _out;
	private boolean _tar;

	ArchiveOutput(ArchiveOutputStream<?> out, boolean tar) {
		_out = out;
		_tar = tar;
	}

	/**
	 * Adds a file entry at path ('/' separated) with the bytes of in, which is read to its end and
	 * not closed. Neither zip nor tar records the MIME type. A tar entry needs its size first: it is
	 * taken from a LongInputStream that knows it, otherwise the bytes are staged in a temporary
	 * file.
	 */
	@SuppressWarnings("unchecked")
	public void add(String mimeType, String path, InputStream in) throws IOException {
		if (!_tar) {
			_out.putArchiveEntry(new ZipArchiveEntry(path));
			in.transferTo(_out);
			_out.closeArchiveEntry();
			return;
		}
		long length = in instanceof LongInputStream ? ((LongInputStream) in).length() : -1;
		File tmp = null;
		try {
			if (length < 0) {
				tmp = File.createTempFile("archive", ".entry");
				Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
				length = tmp.length();
				in = new FileInputStream(tmp);
			}
			TarArchiveEntry e = new TarArchiveEntry(path);
			e.setSize(length);
			_out.putArchiveEntry(e);
			in.transferTo(_out);
			_out.closeArchiveEntry();
		} finally {
			if (tmp != null) {
				in.close();
				tmp.delete();
			}
		}
	}

	/**
	 * Adds a directory entry; a trailing '/' is added when missing.
	 */
	@SuppressWarnings("unchecked")
	public void addDirectory(String path) throws IOException {
		if (!path.endsWith("/")) {
			path += "/";
		}
		_out.putArchiveEntry(_tar ? new TarArchiveEntry(path) : new ZipArchiveEntry(path));
		_out.closeArchiveEntry();
	}

	@Override
	public void close() throws IOException {
		_out.finish();
		_out.close();
	}

	/**
	 * A view of os whose close() only flushes, for archives written into a stream that belongs to
	 * someone else.
	 */
	static OutputStream shield(OutputStream os) {
		return new FilterOutputStream(os) {
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
			}

			@Override
			public void close() throws IOException {
				flush();
			}
		};
	}
}
