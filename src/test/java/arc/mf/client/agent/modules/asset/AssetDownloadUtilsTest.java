/*
 * Checks how nextAvailableFilename picks a new name beside an existing file by putting a counter
 * in brackets before the extension. The cases cover a counter that skips a number already taken, a
 * name without an extension, a name that starts with a dot, and a given multi-part suffix kept
 * whole.
 */
package arc.mf.client.agent.modules.asset;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AssetDownloadUtilsTest {

	@TempDir
	Path tmp;

	@Test
	void renamesPastEveryTakenName() throws Exception {
		Files.createFile(tmp.resolve("photo.jpg"));
		Files.createFile(tmp.resolve("photo (1).jpg"));
		File f = tmp.resolve("photo.jpg").toFile();
		// photo.jpg and photo (1).jpg are both taken, so the first free name is photo (2).jpg, in
		// the same folder.
		assertEquals("photo (2).jpg", AssetDownloadUtils.nextAvailableFilename(f).getName());
		assertEquals(tmp.toFile(), AssetDownloadUtils.nextAvailableFilename(f).getParentFile());

		// README was never created, yet the result is README (1); without an extension the counter
		// goes at the end.
		assertEquals("README (1)", AssetDownloadUtils.nextAvailableFilename(tmp.resolve("README").toFile()).getName());
		// A leading dot does not count as an extension.
		assertEquals(".profile (1)", AssetDownloadUtils.nextAvailableFilename(tmp.resolve(".profile").toFile()).getName());
		// With .meta.xml given as the suffix, the counter goes before that whole suffix rather
		// than before .xml.
		assertEquals("photo.jpg (1).meta.xml", AssetDownloadUtils
				.nextAvailableFilename(tmp.resolve("photo.jpg.meta.xml").toFile(), ".meta.xml").getName());
	}
}
