package arc.archive;

import arc.mime.NamedMimeType;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.Deflater;

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipParameters;

/**
 * The archive formats the client can read and write, by MIME type: zip, tar and gzipped tar.
 */
public class ArchiveRegistry {

	public static final String ZIP = "application/zip";
	public static final String TAR = "application/x-tar";
	public static final String GZIP_TAR = "application/x-gtar";

	private static final Map<String, String> FORMATS = new HashMap<String, String>();
	static {
		FORMATS.put(ZIP, ZIP);
		FORMATS.put("application/x-zip-compressed", ZIP);
		FORMATS.put("application/java-archive", ZIP);
		FORMATS.put(TAR, TAR);
		FORMATS.put(GZIP_TAR, GZIP_TAR);
	}

	public static boolean isAnArchive(String mimeType) {
		return format(mimeType) != null;
	}

	public static boolean isAnArchive(NamedMimeType type) {
		return type != null && isAnArchive(type.name());
	}

	private static String format(String mimeType) {
		return mimeType == null ? null : FORMATS.get(new NamedMimeType(mimeType).name());
	}

	private static String supportedFormat(String mimeType) throws Exception {
		String f = format(mimeType);
		if (f == null) {
			throw new Exception("Not a supported archive type: " + mimeType);
		}
		return f;
	}

	public static ArchiveInput createInput(InputStream in, NamedMimeType type) throws Throwable {
		return createInput(in, type.name());
	}

	/**
	 * Reads the archive in the stream; closing the input closes the stream.
	 */
	public static ArchiveInput createInput(InputStream in, String mimeType) throws Throwable {
		String f = supportedFormat(mimeType);
		in = new BufferedInputStream(in);
		if (f.equals(ZIP)) {
			return new ArchiveInput(new ZipArchiveInputStream(in));
		}
		if (f.equals(GZIP_TAR)) {
			in = new GzipCompressorInputStream(in);
		}
		return new ArchiveInput(new TarArchiveInputStream(in));
	}

	/**
	 * Writes an archive of the type to the stream. The level (0-9, or -1 for the default) applies to
	 * zip entries and to the gzip of a gzipped tar. Closing the output finishes the archive, and
	 * closes the stream when closeStream is true.
	 */
	public static ArchiveOutput createOutput(OutputStream os, String mimeType, int level, boolean closeStream)
			throws Throwable {
		String f = supportedFormat(mimeType);
		if (!closeStream) {
			os = ArchiveOutput.shield(os);
		}
		if (f.equals(ZIP)) {
			ZipArchiveOutputStream zos = new ZipArchiveOutputStream(os);
			zos.setLevel(level < 0 ? Deflater.DEFAULT_COMPRESSION : level);
			return new ArchiveOutput(zos, false);
		}
		if (f.equals(GZIP_TAR)) {
			GzipParameters p = new GzipParameters();
			p.setCompressionLevel(level < 0 ? Deflater.DEFAULT_COMPRESSION : level);
			os = new GzipCompressorOutputStream(os, p);
		}
		TarArchiveOutputStream tos = new TarArchiveOutputStream(os, "UTF-8");
		tos.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
		tos.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX);
		return new ArchiveOutput(tos, true);
	}
}
