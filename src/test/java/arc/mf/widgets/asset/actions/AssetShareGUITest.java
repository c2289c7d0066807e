/*
 * Uses a seeded collection holding a.txt and sub/b.txt, opens the share GUI for one asset or for
 * the collection, and reaches into its private controls by reflection to set the use count to 1
 * and create a link. Each link is then fetched over HTTP: the first request must return the
 * content, or a zip of the collection's tree, and a second request must be refused with 403. The
 * second test sets the duration to 0 and checks that the use count alone still limits the link.
 */
package arc.mf.widgets.asset.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import arc.gui.form.Field;
import arc.mf.client.agent.modules.asset.AssetDownloadTaskTest;
import arc.mf.desktop.Fx;
import arc.mf.desktop.server.Session;
import arc.mf.desktop.server.SignedIn;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.asset.namespace.NamespaceRef;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;

/** A one-use share link gives the asset's content or the collection's zip, then is refused. */
class AssetShareGUITest {

	@TempDir
	Path tmp;

	@Test
	void oneUseLinksGiveTheContentOrTheArchiveOnce() throws Throwable {
		String top = AssetDownloadTaskTest.seed(tmp);
		long id = SignedIn.await(AssetServices.ASSET_QUERY.<Long>call(
				"<where>namespace='" + top + "' and name='a.txt'</where>", (xe, outs) -> xe.longValue("id")));
		Asset a = SignedIn.await(new AssetRef(id).resolveInFuture());

		String url = link(Fx.call(() -> new AssetShareGUI(null, a)));
		// A link is the session's base URL followed by /share and a _token parameter.
		assertTrue(url.startsWith(Session.baseUrl() + "/share?_token="), url);
		assertEquals("alpha", new String(get(url), StandardCharsets.UTF_8));
		assertEquals(HttpURLConnection.HTTP_FORBIDDEN, status(url));

		url = link(Fx.call(() -> new AssetShareGUI(null, new NamespaceRef(top))));
		Map<String, String> got = new TreeMap<>();
		// Every zip entry is read into a name-sorted map, so the whole archive is compared at
		// once.
		try (ZipInputStream z = new ZipInputStream(new java.io.ByteArrayInputStream(get(url)))) {
			for (ZipEntry e; (e = z.getNextEntry()) != null;) {
				got.put(e.getName(), new String(z.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		// Entry names are relative to the collection name without its leading slash, for example
		// "/x" gives "x/a.txt" and "x/sub/b.txt".
		String n = top.substring(1);
		assertEquals(Map.of(n + "/a.txt", "alpha", n + "/sub/b.txt", "beta"), got);
		assertEquals(HttpURLConnection.HTTP_FORBIDDEN, status(url));
	}

	@Test
	@SuppressWarnings("unchecked")
	void aZeroDurationLeavesTheUseCountInCharge() throws Throwable {
		String top = AssetDownloadTaskTest.seed(tmp);
		long id = SignedIn.await(AssetServices.ASSET_QUERY.<Long>call(
				"<where>namespace='" + top + "' and name='a.txt'</where>", (xe, outs) -> xe.longValue("id")));
		Asset a = SignedIn.await(new AssetRef(id).resolveInFuture());
		AssetShareGUI g = Fx.call(() -> new AssetShareGUI(null, a));
		Fx.call(() -> {
			((Field<Long>) field(g, "_dur")).setValue(0L);
			return null;
		});
		String url = link(g);
		assertEquals("alpha", new String(get(url), StandardCharsets.UTF_8));
		assertEquals(HttpURLConnection.HTTP_FORBIDDEN, status(url));
	}

	/** Sets Uses to 1, presses "Create link", then "Copy"; returns what the clipboard holds. */
	@SuppressWarnings("unchecked")
	private static String link(AssetShareGUI g) throws Throwable {
		// The same button is fired twice: the first press creates the link and fills the link
		// field, and the test expects the second press to put that link on the system clipboard,
		// whose text is returned.
		Button gen = field(g, "_gen");
		TextField link = field(g, "_link");
		Fx.call(() -> {
			((Field<Integer>) field(g, "_uses")).setValue(1);
			gen.fire();
			return null;
		});
		// The link field is filled some time after the press, so the helper waits until it holds
		// an http URL.
		Fx.await(() -> link.getText().startsWith("http"));
		return Fx.call(() -> {
			gen.fire();
			return Clipboard.getSystemClipboard().getString();
		});
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	private static byte[] get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// A response other than 200 fails here, before the body is read.
		assertEquals(HttpURLConnection.HTTP_OK, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	private static int status(String url) throws Exception {
		// Only the status is read, so a 403 reply is returned as a code instead of being thrown
		// from reading the body.
		return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
	}
}
