/*
 * Drives one detailed view through a collection, an asset, a server-side rename of that asset, a
 * rename of the collection and a clear, checking the rendered text after each step. The shown
 * helper polls until the expected text appears, so each step waits out asynchronous loads and
 * change notifications before asserting. The second test checks layout margins on a paragraph and
 * a pane and needs no server.
 */
package arc.mf.widgets.asset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.gui.document.Paragraph;
import arc.gui.jfx.widget.util.InsetUtil;
import arc.gui.object.ObjectDetailedView;
import arc.mf.desktop.Fx;
import arc.mf.desktop.server.SignedIn;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import javafx.geometry.Insets;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * The details pane for a collection and an asset, a shown asset redisplayed when the
 * server changes it (asset.server.time), a shown collection renamed.
 */
class DetailsJobsTest {

	/**
	 * Waits until content exists and its text contains the expected string, then reads the whole
	 * text again on the FX thread, so callers can assert on other parts of the same rendering.
	 */
	static String shown(ObjectDetailedView v, String expected) throws Throwable {
		Fx.await(() -> v.getContent() != null && Fx.text(v.getContent()).contains(expected));
		return Fx.call(() -> Fx.text(v.getContent()));
	}

	@Test
	void aCollectionAndAnAssetShowTheirDetailsAndFollowChanges() throws Throwable {
		SignedIn.server();
		AssetGUIRegister.initialize();
		Namespace ns = new Namespace("/test-details", null);
		ns.setDescription("Details test collection");
		CompletableFuture<NamespaceRef> made = new CompletableFuture<>();
		// create answers through a callback, so waiting on the future for up to 20 seconds keeps
		// the asset create from running before the collection exists.
		ns.create(made::complete);
		made.get(20, TimeUnit.SECONDS);
		long id = SignedIn.await(AssetServices.ASSET_CREATE.call(
				"<namespace>/test-details</namespace><name>first.txt</name>", (xe, outs) -> xe.longValue("id")));

		// The view is built and driven through Fx.call so every scene access happens on the FX
		// thread.
		ObjectDetailedView v = Fx.call(ObjectDetailedView::new);
		Fx.call(() -> {
			v.loadAndDisplayObject(new NamespaceRef("/test-details"));
			return null;
		});
		String t = shown(v, "/test-details");
		// The collection pane must carry both the description set above and the signed-in user's
		// name; the whole text is the failure message.
		assertTrue(t.contains("Details test collection") && t.contains(SignedIn.USER), t);

		Fx.call(() -> {
			v.loadAndDisplayObject(new AssetRef(id));
			return null;
		});
		t = shown(v, "first.txt");
		assertTrue(t.contains(String.valueOf(id)) && t.contains("/test-details"), t);

		// The rename goes through asset.set on the server, not through the view, so the view must
		// pick up a change made elsewhere.
		SignedIn.await(AssetServices.ASSET_SET.call("<id>" + id + "</id><name>second.txt</name>"));
		t = shown(v, "second.txt");
		assertTrue(t.contains("second.txt"), t);

		// A shown collection that is renamed is shown under its new path.
		Fx.call(() -> {
			v.loadAndDisplayObject(new NamespaceRef("/test-details"));
			return null;
		});
		// Waits for the collection to be shown again before renaming, so the later wait can only
		// be met by the renamed path.
		shown(v, "Details test collection");
		CompletableFuture<Boolean> renamed = new CompletableFuture<>();
		// The new name is given without a leading slash, yet the view is expected to show the full
		// path /test-details-renamed.
		SignedIn.await(new NamespaceRef("/test-details").resolveInFuture()).rename("test-details-renamed", renamed::complete);
		renamed.get(20, TimeUnit.SECONDS);
		assertTrue(shown(v, "/test-details-renamed").contains("/test-details-renamed"));

		Fx.call(() -> {
			v.clear();
			return null;
		});
		// After clear the view holds no content at all.
		assertNull(Fx.call(v::getContent));
	}

	@Test
	void aSectionIndentSetAfterItIsPlacedAndAPaneMarginHoldInTheirParents() throws Throwable {
		Paragraph details = new Paragraph(null);
		Paragraph section = details.createParagraph();
		// The indent is set after createParagraph has already placed the section, the order the
		// test name covers.
		section.setIndent(8);
		VBox sections = (VBox) details.widget();
		// An indent of 8 shows up as the left margin of the first child of the details VBox.
		assertEquals(8, VBox.getMargin(sections.getChildren().get(0)).getLeft());

		VBox pane = new VBox();
		InsetUtil.setMargin(pane, 5);
		// The HBox is built after the margin is set, so the margin must survive the pane being put
		// into a new parent.
		new HBox(pane);
		assertEquals(new Insets(5), HBox.getMargin(pane));
	}
}
