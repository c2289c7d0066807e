/*
 * Checks the plan that AssetImportTask.items makes from local files and folders, without any
 * server. plan renders each item as its target namespace and, when the item carries a file, the
 * file's name and the asset name it will get. The cases show folders becoming namespaces under the
 * given one, files ordered by name, empty folders kept only when asked for, and the given name
 * used only for a lone file.
 */
package arc.mf.client.agent.modules.asset;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AssetImportTaskTest {

	@TempDir
	Path tmp;

	private static List<String> plan(List<AssetImportTask.Item> items) {
		// Items without a file stand for namespaces to create; they show as the namespace alone.
		return items.stream().map(i -> i.namespace + (i.file == null ? "" : " <- " + i.file.getName() + " as " + i.name))
				.collect(Collectors.toList());
	}

	@Test
	void foldersBecomeCollectionsAndOnlyASingleFileTakesTheGivenName() throws Exception {
		Path top = Files.createDirectories(tmp.resolve("top"));
		Files.writeString(top.resolve("b.txt"), "b");
		Files.writeString(top.resolve("a.txt"), "a");
		Files.createDirectories(top.resolve("sub/deeper"));
		Files.writeString(top.resolve("sub/deeper/c.txt"), "c");
		Files.createDirectories(top.resolve("void"));
		File single = Files.writeString(tmp.resolve("one.txt"), "1").toFile();

		// b.txt is written before a.txt yet comes after it, so items orders by name. With the last
		// argument true, the empty folder void appears as a namespace, and the name argument plays
		// no part for a folder.
		assertEquals(List.of("/ns/top <- a.txt as a.txt", "/ns/top <- b.txt as b.txt",
				"/ns/top/sub/deeper <- c.txt as c.txt", "/ns/top/void"),
				plan(AssetImportTask.items("/ns", List.of(top.toFile()), "ignored", true)));
		// With false, void is dropped, and under / the folder becomes /top.
		assertEquals(List.of("/top <- a.txt as a.txt", "/top <- b.txt as b.txt", "/top/sub/deeper <- c.txt as c.txt"),
				plan(AssetImportTask.items("/", List.of(top.toFile()), null, false)));
		assertEquals(List.of("/ns <- one.txt as Given"), plan(AssetImportTask.items("/ns", List.of(single), "Given", false)));
		// With two inputs the given name is ignored and each file keeps its own; only the first
		// two items are compared.
		assertEquals(List.of("/ns <- one.txt as one.txt", "/ns/top <- a.txt as a.txt"),
				plan(AssetImportTask.items("/ns", List.of(single, top.toFile()), "Given", false)).subList(0, 2));
	}
}
