/*
 * Round-trips small archives for the zip and tar MIME types through ArchiveRegistry,
 * ArchiveOutput, ArchiveInput and ArchiveExtractor. archive() writes a directory entry, a plain
 * file, a file with a long name and an empty file. The first test checks the extracted entry
 * count, the progress callbacks, the file contents, and the keep, overwrite and read-only options.
 * The others check that an entry climbing out of the target folder is refused, and how archive
 * MIME types are recognised. Files go to a JUnit temporary directory.
 */
package arc.archive;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ArchiveRoundTripTest {

	@TempDir
	Path tmp;

	private static InputStream text(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File f) throws Exception {
		return Files.readString(f.toPath());
	}

	private static byte[] archive(String type, String longName) throws Throwable {
		// A one-element array lets the anonymous stream record a close call. The overridden close
		// makes the check below fail if ArchiveOutput closes the stream it was given.
		boolean[] closed = { false };
		ByteArrayOutputStream bos = new ByteArrayOutputStream() {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		ArchiveOutput ao = ArchiveRegistry.createOutput(bos, type, 9, false);
		ao.addDirectory("d/empty");
		ao.add(null, "d/a.txt", text("alpha"));
		ao.add("text/plain", "d/" + longName, text("long"));
		ao.add(null, "zero", text(""));
		ao.close();
		assertFalse(closed[0], "the caller's stream stays open");
		return bos.toByteArray();
	}

	@ParameterizedTest
	@ValueSource(strings = { "application/zip", "application/x-tar", "application/x-gtar" })
	void writesAndExtractsEveryEntry(String type) throws Throwable {
		// The entry name "d/" plus 124 characters is longer than the 100-byte name field of a
		// plain POSIX tar header. This puts the tar types through names that do not fit that
		// field.
		String longName = "n".repeat(120) + ".txt";
		byte[] bytes = archive(type, longName);
		File dir = tmp.resolve("out").toFile();

		ArchiveInput in = ArchiveRegistry.createInput(new ByteArrayInputStream(bytes), type);
		long[] seen = { 0, 0 };
		// The callbacks count entries and processed amounts. Expected totals: 4 entries, and 9 = 5
		// for "alpha" + 4 for "long" + 0 for the empty file.
		long nb = ArchiveExtractor.extract(in, dir, true, false, false, new ArchiveExtractor.Terminator() {
			public void checkIfTerminatedAfterEntry() {
				seen[0]++;
			}

			public void checkIfTerminatedProcessed(long n) {
				seen[1] += n;
			}
		});
		in.close();
		// Four entries: the directory and three files, the empty one included.
		assertEquals(4, nb);
		assertEquals(4, seen[0]);
		assertEquals(9, seen[1]);
		assertTrue(new File(dir, "d/empty").isDirectory());
		assertEquals("alpha", read(new File(dir, "d/a.txt")));
		assertEquals("long", read(new File(dir, "d/" + longName)));
		assertEquals(0, new File(dir, "zero").length());

		// Existing files are kept unless overwrite is asked; overwritten files may be made read-only.
		Files.writeString(dir.toPath().resolve("d/a.txt"), "mine");
		// Deleting "zero" and editing d/a.txt sets up the second run. With existing files kept, it
		// reports 2 entries rather than 4, and d/a.txt keeps its edited text.
		Files.delete(dir.toPath().resolve("zero"));
		in = ArchiveRegistry.createInput(new ByteArrayInputStream(bytes), type);
		assertEquals(2, ArchiveExtractor.extract(in, dir, true, false, false, null));
		assertEquals("mine", read(new File(dir, "d/a.txt")));
		in = ArchiveRegistry.createInput(new ByteArrayInputStream(bytes), type);
		// With the last two flags set, all four entries are extracted again. d/a.txt gets its
		// archived text back and loses owner write permission. getPosixFilePermissions works only
		// on a POSIX file system.
		assertEquals(4, ArchiveExtractor.extract(in, dir, true, true, true, null));
		assertEquals("alpha", read(new File(dir, "d/a.txt")));
		assertFalse(Files.getPosixFilePermissions(dir.toPath().resolve("d/a.txt"))
				.contains(java.nio.file.attribute.PosixFilePermission.OWNER_WRITE));
	}

	@ParameterizedTest
	@ValueSource(strings = { "application/zip", "application/x-tar" })
	void refusesEntriesOutsideTheFolder(String type) throws Throwable {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ArchiveOutput ao = ArchiveRegistry.createOutput(bos, type, -1, true);
		// An entry name starting with ".." resolves above dir. Extraction must throw IOException
		// and leave nothing in the parent temp folder.
		ao.add(null, "../escaped.txt", text("x"));
		ao.close();
		File dir = tmp.resolve("inner").toFile();
		ArchiveInput in = ArchiveRegistry.createInput(new ByteArrayInputStream(bos.toByteArray()), type);
		assertThrows(java.io.IOException.class, () -> ArchiveExtractor.extract(in, dir, true, true, false, null));
		assertFalse(tmp.resolve("escaped.txt").toFile().exists());
	}

	@ParameterizedTest
	@ValueSource(strings = { "application/zip; charset=binary", "APPLICATION/X-TAR" })
	void recognisesArchiveTypes(String type) {
		// The types given carry a parameter or are upper case. Both the string and the
		// NamedMimeType form must still be recognised, while image/jpeg is not an archive and
		// createInput refuses it.
		assertTrue(ArchiveRegistry.isAnArchive(type));
		assertTrue(ArchiveRegistry.isAnArchive(new arc.mime.NamedMimeType(type)));
		assertFalse(ArchiveRegistry.isAnArchive("image/jpeg"));
		assertThrows(Exception.class, () -> ArchiveRegistry.createInput(text("x"), "image/jpeg"));
	}
}
