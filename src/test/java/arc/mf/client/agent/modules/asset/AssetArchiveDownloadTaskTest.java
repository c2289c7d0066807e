/*
 * Downloads one seeded collection as a zip and as a tar and checks that each holds exactly its two
 * files under their paths. It then asks for a format the task does not make and checks that the
 * task fails without writing anything. The matching assets are picked by a query on the namespace,
 * built from the path that seed returns. Each archive is read back entry by entry into a map,
 * which is compared with the expected names and texts.
 */
package arc.mf.client.agent.modules.asset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import arc.mf.client.agent.task.Task;

class AssetArchiveDownloadTaskTest {

	@TempDir
	Path tmp;

	@Test
	void zipAndTarHoldTheMatchedAssetsAndTheMakersFormatFails() throws Throwable {
		String top = AssetDownloadTaskTest.seed(tmp);
		// The query has to cover the sub-collection too, since sub/b.txt is among the expected
		// entries.
		String where = "namespace>='" + top + "'";
		String n = top.substring(1);
		Map<String, String> expected = Map.of(n + "/a.txt", "alpha", n + "/sub/b.txt", "beta");

		// The zip goes into out/, which nothing creates beforehand, so the task has to make the
		// parent folder itself.
		File zip = tmp.resolve("out/results.zip").toFile();
		AssetArchiveDownloadTask t = new AssetArchiveDownloadTask(zip, where, "zip");
		AssetDownloadTaskTest.run(t);
		assertEquals(2, t.nbFilesProcessed());
		// The size processed is the archive file's length, not the 9 bytes of content.
		assertEquals(zip.length(), t.totalSizeProcessed());
		Map<String, String> got = new TreeMap<>();
		try (ZipFile z = new ZipFile(zip)) {
			for (ZipEntry e : z.stream().toList()) {
				try (InputStream is = z.getInputStream(e)) {
					got.put(e.getName(), new String(is.readAllBytes(), StandardCharsets.UTF_8));
				}
			}
		}
		assertEquals(expected, got);

		File tar = tmp.resolve("results.tar").toFile();
		AssetDownloadTaskTest.run(new AssetArchiveDownloadTask(tar, where, "tar"));
		got.clear();
		try (TarArchiveInputStream in = new TarArchiveInputStream(Files.newInputStream(tar.toPath()))) {
			for (TarArchiveEntry e; (e = in.getNextEntry()) != null;) {
				got.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		assertEquals(expected, got);

		File aar = tmp.resolve("results.aarv3").toFile();
		// For aarv3 the task ends FAILED rather than throwing, its message quotes the format, and
		// no file is left behind.
		t = new AssetArchiveDownloadTask(aar, where, "aarv3");
		t.execute();
		assertEquals(Task.State.FAILED, t.state());
		assertTrue(t.error().getMessage().contains("'aarv3'"), t.error().getMessage());
		assertFalse(aar.exists());
	}
}
