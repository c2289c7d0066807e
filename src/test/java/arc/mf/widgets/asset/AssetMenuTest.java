/*
 * Imports a local folder of two files under the root collection, queries the ids of the new
 * assets, and builds an asset menu for the first one with both assets as the selection and one
 * sink offered. The download entry is picked out of the menu's action entries. Its private field
 * is then read by reflection, so the check is that the action holds exactly the selection list, in
 * order, without a second copy of the menu's own asset.
 */
package arc.mf.widgets.asset;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import arc.gui.object.action.ActionInterfaceEntry;
import arc.mf.client.agent.modules.asset.AssetImportTask;
import arc.mf.client.file.LocalOSFile;
import arc.mf.desktop.server.SignedIn;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.task.AssetImportControls;
import arc.mf.model.sink.SinkRef;
import arc.mf.widgets.asset.actions.AssetDownloadAction;

/** "Download" on a multi-selection gets each selected asset once, also when sinks are offered. */
class AssetMenuTest {

	@TempDir
	Path tmp;

	@Test
	void downloadOfASelectionHoldsEachAssetOnce() throws Throwable {
		SignedIn.server();
		// The nanoTime suffix keeps each run's folder, and so the collection the import makes
		// under "/", apart from any left by an earlier run.
		Path d = Files.createDirectories(tmp.resolve("test-menu-" + System.nanoTime()));
		Files.writeString(d.resolve("a.txt"), "a");
		Files.writeString(d.resolve("b.txt"), "b");
		AssetImportTask.create(new NamespaceRef("/"), List.of(new LocalOSFile(d.toFile())), new AssetImportControls(), 0)
				.execute();
		// Selecting by the imported folder's collection means ids holds just the two assets made
		// from a.txt and b.txt, in whatever order the server returns them.
		List<Long> ids = SignedIn.await(AssetServices.ASSET_QUERY.<List<Long>>call(
				"<where>namespace='/" + d.getFileName() + "'</where>",
				(xe, outs) -> xe.values("id").stream().map(Long::valueOf).toList()));
		Asset a = SignedIn.await(new AssetRef(ids.get(0)).resolveInFuture());
		List<AssetRef> selected = List.of(new AssetRef(ids.get(0), 1), new AssetRef(ids.get(1), 1));

		// The supplier hands back the selection, and the non-empty sink list is the case where
		// download must still hold each asset once.
		AssetMenu m = new AssetMenu(null, a, null, () -> selected, null, List.of(new SinkRef("s")), false);
		Object download = m.entries().stream().filter(e -> e instanceof ActionInterfaceEntry)
				.map(e -> ((ActionInterfaceEntry) e).action()).filter(x -> x instanceof AssetDownloadAction).findFirst()
				.get();
		// The expected value is the very list the supplier returns, so any reordering, dropping or
		// duplicating of refs by the menu fails the equality.
		Field f = AssetDownloadAction.class.getDeclaredField("_a");
		f.setAccessible(true);
		assertEquals(selected, f.get(download));
	}
}
