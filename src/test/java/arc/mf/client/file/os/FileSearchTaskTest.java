/*
 * Checks FileSearchTask's paging over one folder's entries. A filter picks files, folders or both;
 * a start offset and a page size choose a slice; total counts every match whatever the slice. page
 * runs one search to the end and returns the names in its slice joined with commas.
 */
package arc.mf.client.file.os;

import static org.junit.jupiter.api.Assertions.assertEquals;

import arc.mf.client.file.LocalFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSearchTaskTest {

	@TempDir
	Path tmp;

	private String page(LocalFile.Filter filter, long start, int size, long total) {
		FileSearchTask t = new FileSearchTask(tmp.toFile(), filter, start, size);
		t.execute();
		assertEquals(total, t.total());
		return t.files().stream().map(File::getName).collect(Collectors.joining(","));
	}

	@Test
	void pagesThroughTheEntriesThatPassTheFilter() throws Exception {
		Files.createFile(tmp.resolve("c"));
		Files.createFile(tmp.resolve("a"));
		Files.createDirectory(tmp.resolve("B"));
		// Entries sort a, B, c regardless of case, so starting at 1 gives B,c out of 3 matches.
		assertEquals("B,c", page(LocalFile.Filter.ANY, 1, 5, 3));
		// FILES matches a and c, and a page of one gives a.
		assertEquals("a", page(LocalFile.Filter.FILES, 0, 1, 2));
		assertEquals("B", page(LocalFile.Filter.DIRECTORIES, 0, Integer.MAX_VALUE, 1));
		// A start past the end gives an empty page, while total still counts all 3.
		assertEquals("", page(LocalFile.Filter.ANY, 7, 2, 3));
	}
}
