package arc.mf.widgets.asset.launch;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import arc.mf.client.agent.modules.asset.AssetImportTask;
import arc.mf.client.agent.task.Task;
import arc.mf.client.file.LocalOSFile;
import arc.mf.client.util.UnhandledException;
import arc.mf.client.util.UnhandledExceptionHandler;
import arc.mf.desktop.Fx;
import arc.mf.desktop.server.SignedIn;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.task.AssetImportControls;
import arc.mf.widgets.asset.transfer.TransferManager;
import arc.mf.widgets.asset.transfer.TransferTask;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

/**
 * Double-click on an asset: its content goes through the transfer list into the Downloads
 * folder of the home the launcher was loaded with, a second launch renamed, then the desktop is
 * asked to open it. Binary content with an unknown extension, so no desktop application takes it;
 * where the desktop can't open it, the failure is reported, here to a handler of the test's own.
 */
class AssetLauncherTest {

	@Test
	void launchDownloadsIntoDownloadsAndRenamesASecondCopy(@TempDir Path tmp) throws Throwable {
		SignedIn.server();
		String name = "test-launch-" + System.nanoTime();
		byte[] bytes = { 0, 1, 2, (byte) 0xff };
		Files.write(Files.createDirectories(tmp.resolve(name)).resolve(name + ".unknownx"), bytes);
		AssetImportTask.create(new NamespaceRef("/"), List.of(new LocalOSFile(tmp.resolve(name).toFile())),
				new AssetImportControls(), 0).execute();
		long id = SignedIn.await(AssetServices.ASSET_QUERY.<Long>call("<where>namespace='/" + name + "'</where>",
				(xe, outs) -> xe.longValue("id")));
		Field f = AssetLauncher.class.getDeclaredField("DOWNLOADS");
		f.setAccessible(true);
		Path dl = Path.of((String) f.get(null));
		boolean had = Files.isDirectory(dl);
		Field h = UnhandledException.class.getDeclaredField("_h");
		h.setAccessible(true);
		UnhandledExceptionHandler was = (UnhandledExceptionHandler) h.get(null);
		List<String> reported = new CopyOnWriteArrayList<>();
		UnhandledException.setUnhandledExceptionHandler(new UnhandledExceptionHandler() {
			public void report(String c, Throwable t) {
				reported.add(c);
			}
		});
		Path one = dl.resolve(name + ".unknownx"), two = dl.resolve(name + " (1).unknownx");
		try {
			Stage w = Fx.call(() -> {
				Stage s = new Stage();
				s.setScene(new Scene(new Pane()));
				return s;
			});
			assertEquals(one.toFile().getCanonicalPath(), launch(w, id).currentFile());
			assertEquals(two.toFile().getCanonicalPath(), launch(w, id).currentFile());
			assertArrayEquals(bytes, Files.readAllBytes(one));
			assertArrayEquals(bytes, Files.readAllBytes(two));
			for (int i = 0; i < 50 && reported.size() < 2; i++) {
				Thread.sleep(100);
			}
			assertTrue(reported.stream().allMatch("Launching file in the local desktop"::equals), reported.toString());
		} finally {
			UnhandledException.setUnhandledExceptionHandler(was);
			Files.deleteIfExists(one);
			Files.deleteIfExists(two);
			if (!had) {
				Files.deleteIfExists(dl);
			}
		}
	}

	/** Launches the asset as a double-click does; returns its transfer once finished. */
	static TransferTask launch(Stage w, long id) throws Throwable {
		int n = TransferManager.tasks().size();
		AssetLauncher.open(w, new AssetRef(id));
		for (int i = 0; i < 200 && (TransferManager.tasks().size() == n || !TransferManager.tasks().get(n).state().finished()); i++) {
			Thread.sleep(100);
		}
		TransferTask t = TransferManager.tasks().get(n);
		assertEquals(Task.State.COMPLETED, t.state(), String.valueOf(t.error()));
		return t;
	}
}
