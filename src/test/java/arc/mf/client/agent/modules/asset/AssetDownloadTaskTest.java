/*
 * Exercises downloads of assets and collections to local folders against a signed-in server. A
 * collection holding a.txt and sub/b.txt is uploaded once in setUp and its path is kept in top,
 * where idOf looks up asset ids. The tests cover renaming on a name collision, keeping or dropping
 * the collection's own folder, cancelling while running and before running, and the download
 * form's validity while sizes are still being worked out. The archive download test also uses seed
 * and run.
 */
package arc.mf.client.agent.modules.asset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import arc.mf.client.ServerClient;
import arc.mf.client.agent.task.Task;
import arc.mf.client.file.LocalOSFile;
import arc.mf.desktop.Fx;
import arc.mf.desktop.server.Session;
import arc.mf.desktop.server.SignedIn;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.task.AssetDownloadControls;
import arc.mf.model.asset.task.AssetImportControls;
import arc.mf.widgets.asset.actions.AssetDestroyActionTest;
import arc.mf.widgets.asset.actions.AssetDownloadGUI;

public class AssetDownloadTaskTest {

	@TempDir
	Path tmp;

	/**
	 * Path of the collection seeded once in setUp and shared by the tests and by idOf.
	 */
	static String top;

	/** Uploads a folder {a.txt, sub/b.txt} as a new top-level collection; returns its path. */
	public static String seed(Path dir) throws Throwable {
		// Signs in first, since the import below and the later queries need a session.
		SignedIn.server();
		// nanoTime gives each seeded folder a distinct name, so repeated runs do not meet
		// collections left by earlier ones.
		Path d = Files.createDirectories(dir.resolve("test-dl-" + System.nanoTime()));
		Files.writeString(d.resolve("a.txt"), "alpha");
		Files.writeString(Files.createDirectories(d.resolve("sub")).resolve("b.txt"), "beta");
		// Importing into / makes the folder a top-level collection of the same name, which is why
		// the return value is / plus that name.
		AssetImportTask t = AssetImportTask.create(new NamespaceRef("/"), List.of(new LocalOSFile(d.toFile())),
				new AssetImportControls(), 0);
		t.execute();
		// String.valueOf turns a null error into "null", so the assertion message can always be
		// printed when the task did not complete.
		assertEquals(Task.State.COMPLETED, t.state(), String.valueOf(t.error()));
		return "/" + d.getFileName();
	}

	static void run(Task t) {
		t.execute();
		assertEquals(Task.State.COMPLETED, t.state(), String.valueOf(t.error()));
	}

	/**
	 * Finds the id of the named asset directly inside top, so it relies on setUp having set top.
	 */
	static long idOf(String name) throws Throwable {
		ServerClient.Connection cxn = Session.connection();
		try {
			return cxn.execute("asset.query", "<where>namespace='" + top + "' and name='" + name + "'</where>").longValue("id");
		} finally {
			// Closed in finally so a failed query does not keep the connection open.
			cxn.close();
		}
	}

	@BeforeAll
	static void setUp(@TempDir Path dir) throws Throwable {
		top = seed(dir);
	}

	@Test
	void assetsGoIntoTheFolderAndACollisionIsRenamed() throws Throwable {
		long id = idOf("a.txt");
		Asset a = SignedIn.await(new AssetRef(id).resolveInFuture());
		// A local a.txt with other text is written first, so the download collides with it.
		Files.writeString(tmp.resolve("a.txt"), "mine");
		AssetDownloadTask t = new AssetDownloadTask(
				List.of(new AssetContentKey(a.id(), a.version(), a.content().id(), false, a.name())),
				new AssetDownloadControls(), new LocalOSFile(tmp.toFile()));
		run(t);
		// The existing file is left untouched and the download goes to the first free name, a
		// (1).txt.
		assertEquals("mine", Files.readString(tmp.resolve("a.txt")));
		assertEquals("alpha", Files.readString(tmp.resolve("a (1).txt")));
		// currentFile reports the canonical path of the file actually written, not the name first
		// tried.
		assertEquals(tmp.resolve("a (1).txt").toFile().getCanonicalPath(), t.currentFile());
		// 5 is the length of alpha.
		assertEquals(5, t.totalSize());
		assertEquals(1, t.nbFilesProcessed());
	}

	@Test
	void aCollectionKeepsOrDropsItsHierarchy() throws Throwable {
		File flat = tmp.resolve("flat").toFile(), deep = tmp.resolve("deep").toFile();
		flat.mkdirs();
		deep.mkdirs();
		// true leaves out the collection's own folder: its contents land straight in flat, with
		// sub kept as a folder.
		run(new AssetDownloadTask(top, new AssetDownloadControls(), new LocalOSFile(flat), 0, true));
		assertEquals("alpha", Files.readString(flat.toPath().resolve("a.txt")));
		assertEquals("beta", Files.readString(flat.toPath().resolve("sub/b.txt")));
		// false keeps that folder, so the files land under deep, then the collection name, and
		// nothing lands at the top of deep.
		run(new AssetDownloadTask(top, new AssetDownloadControls(), new LocalOSFile(deep), 0, false));
		assertEquals("alpha", Files.readString(deep.toPath().resolve(top.substring(1) + "/a.txt")));
		assertEquals("beta", Files.readString(deep.toPath().resolve(top.substring(1) + "/sub/b.txt")));
		assertFalse(deep.toPath().resolve("a.txt").toFile().exists());
	}

	/** The transfer list's Cancel stops a running download. */
	@Test
	void cancellingARunningDownloadStopsIt() throws Throwable {
		Path d = Files.createDirectories(tmp.resolve("test-dl-many-" + System.nanoTime()));
		// Forty files make the download long enough to cancel partway.
		for (int i = 0; i < 40; i++) {
			Files.writeString(d.resolve("f" + i + ".txt"), "x" + i);
		}
		run(AssetImportTask.create(new NamespaceRef("/"), List.of(new LocalOSFile(d.toFile())),
				new AssetImportControls(), 0));
		File to = tmp.resolve("out").toFile();
		to.mkdirs();
		AssetDownloadTask t = new AssetDownloadTask("/" + d.getFileName(), new AssetDownloadControls(),
				new LocalOSFile(to), 0, true);
		// Unlike execute, start returns without waiting for the task, so the test polls its
		// progress.
		t.start();
		// Waits 1 ms at a time until the first file is done or the task ends, so that the cancel
		// lands while the task runs.
		while (t.nbFilesProcessed() == 0 && !t.finished()) {
			Thread.sleep(1);
		}
		t.cancel();
		// The test waits for finished before checking the state, since ABORTED is only expected
		// once the task has finished.
		while (!t.finished()) {
			Thread.sleep(10);
		}
		assertEquals(Task.State.ABORTED, t.state());
		// Fewer than 40 files shows that the cancel stopped the download before the end.
		assertTrue(to.list().length < 40, to.list().length + " files");
	}

	/** A Cancel that comes before the download's thread runs it is not lost. */
	@Test
	void cancellingADownloadBeforeItRunsStopsIt() throws Throwable {
		File to = tmp.resolve("early").toFile();
		to.mkdirs();
		AssetDownloadTask t = new AssetDownloadTask(top, new AssetDownloadControls(), new LocalOSFile(to), 0, true);
		// The cancel comes before execute; the request is kept, and the run ends ABORTED without
		// writing any file.
		t.cancel();
		t.execute();
		assertEquals(Task.State.ABORTED, t.state());
		assertEquals(0, to.list().length);
	}

	/** The download form waits for the sizes; an asset without content gives nothing to download. */
	@Test
	void theDownloadFormIsValidOnlyOnceTheSizesAreKnown() throws Throwable {
		long id = idOf("a.txt");
		// The form takes its target folder from the last directory used, here tmp.
		AssetDownloadGUI.setLastDir(tmp.toFile());
		// The form is built on the FX thread and checked at once, before any size has arrived.
		AssetDownloadGUI g = Fx.call(() -> {
			AssetDownloadGUI d = new AssetDownloadGUI(null, List.of(new AssetRef(id)));
			assertEquals("Calculating space.", d.valid().reasonForIssue());
			return d;
		});
		// Waits up to 20 s for the sizes, then checks again that the form is valid.
		Fx.await(() -> g.valid().valid());
		assertTrue(Fx.call(() -> g.valid().valid()));

		// For an asset with no content, the test waits until the form leaves the calculating
		// state, then expects it to say there is nothing to download.
		AssetRef none = AssetDestroyActionTest.createAsset(top);
		AssetDownloadGUI e = Fx.call(() -> new AssetDownloadGUI(null, List.of(none)));
		Fx.await(() -> !"Calculating space.".equals(e.valid().reasonForIssue()));
		assertEquals("Nothing to download.", Fx.call(() -> e.valid().reasonForIssue()));
	}
}
