/*
 * Drives AssetExplorer against a signed-in server. It covers the login screen and menu at start,
 * the error dialog after UnhandledException.report, and how the collection tree, asset list and
 * details pane follow selections, renames, destroys and new collections. explorer() builds one
 * shared window on first use and keeps its three views in static fields, so the later tests share
 * that window and the server collections. The helpers select through the controls' selection
 * models and poll with Fx.await until the expected text appears. After each server change the
 * tests call SystemEventChannel.checkNow so that its events reach the views.
 */
package arc.mf.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.gui.object.ObjectDetailedView;
import arc.mf.client.util.UnhandledException;
import arc.mf.desktop.Fx;
import arc.mf.desktop.server.SignedIn;
import arc.mf.event.SystemEventChannel;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.asset.namespace.NamespaceTreeJobsTest;
import arc.mf.model.service.ServiceRef;
import arc.mf.object.tree.Node;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javafx.scene.Scene;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * The program's start, the error dialog for an error nobody handled; the explorer's collection
 * tree, asset list and details pane in step.
 */
public class AssetExplorerTest {

	/**
	 * Set once by explorer() and null until then, so shown, item and selectRow work only after
	 * explorer() has run.
	 */
	private static TreeView<Node> _tree;
	private static TableView<?> _list;
	private static ObjectDetailedView _details;

	@Test
	void startShowsTheLoginScreenWithTheMenuAndTheStatusStrip(@TempDir Path home) throws Throwable {
		// Starts the program with a temporary home directory; the last lambda gets the stage and
		// checks it.
		Fx.started(home, st -> new AssetExplorer().start(st), s -> {
			Fx.await(() -> Fx.text(s.getScene().getRoot()).contains("Sign in"));
			String t = Fx.call(() -> Fx.text(s.getScene().getRoot()));
			assertTrue(s.getTitle().endsWith(" - Explorer"), s.getTitle());
			// The screen's text must end with the status strip's "not connected".
			assertTrue(t.contains("Domain:") && t.contains("Sign in") && t.endsWith("not connected\n"), t);
			// The root is a VBox whose first child is the menu bar; its first menu must hold
			// exactly these items in order.
			MenuBar bar = Fx.call(() -> (MenuBar) ((VBox) s.getScene().getRoot()).getChildren().get(0));
			assertEquals(List.of("About", "Quit", "Logout"),
					bar.getMenus().get(0).getItems().stream().map(MenuItem::getText).collect(Collectors.toList()));
		});
	}

	@Test
	void anUnhandledErrorShowsTheErrorDialog() throws Throwable {
		// Signs in and creates the explorer before reporting the error.
		SignedIn.server();
		Fx.call(AssetExplorer::new);
		UnhandledException.report("Testing the dialog", new Exception("it broke"));
		Fx.await(() -> dialog() != null);
		Stage d = Fx.call(AssetExplorerTest::dialog);
		String t = Fx.call(() -> Fx.text(d.getScene().getRoot()));
		Fx.call(() -> {
			// The dialog is closed before the assertion, so a failing check does not leave it open
			// for the other tests.
			d.close();
			return null;
		});
		assertTrue(t.contains("Context: Testing the dialog") && t.contains("cause: it broke"), t);
	}

	/**
	 * The first Stage titled exactly "An error has occurred", or null; Fx.await polls it until the
	 * dialog opens.
	 */
	public static Stage dialog() {
		for (Window w : Window.getWindows()) {
			if (w instanceof Stage && "An error has occurred".equals(((Stage) w).getTitle())) {
				return (Stage) w;
			}
		}
		return null;
	}

	/**
	 * The explorer as the program shows it once signed in, built once, after the collections the
	 * tests use are made (their events are taken off first, so the tree loads them once).
	 */
	@SuppressWarnings("unchecked")
	static TreeItem<Node> explorer() throws Throwable {
		// Built on the first call only; later calls reuse the same window and controls.
		if (_tree == null) {
			SignedIn.server();
			// Creates the collections the tests use, including two nested under test-tree-add,
			// before the tree first loads.
			for (String c : List.of("/test-in-step", "/test-shown-destroyed", "/test-tree-add", "/test-tree-add/a", "/test-tree-add/sub")) {
				NamespaceTreeJobsTest.create(c);
			}
			SignedIn.await(new ServiceRef("system.events.next").call(""));
			SplitPane main = (SplitPane) Fx.call(() -> {
				// The scene root is a SplitPane whose first item is another SplitPane holding the
				// tree, the list and the details pane, in that order.
				SplitPane r = (SplitPane) new AssetExplorer().scene();
				Stage st = new Stage();
				st.setScene(new Scene(r, 1200, 700));
				st.show();
				return r.getItems().get(0);
			});
			// The lookups below need the tree's box to hold both of its children, so the test
			// waits for that first.
			Fx.await(() -> ((HBox) main.getItems().get(0)).getChildren().size() == 2);
			_tree = (TreeView<Node>) main.getItems().get(0).lookup(".tree-view");
			_list = (TableView<?>) main.getItems().get(1).lookup(".table-view");
			_details = (ObjectDetailedView) main.getItems().get(2);
		}
		return _tree.getRoot();
	}

	/** The details pane's text, once it shows the expected text (or after 20 s). */
	static String shown(String expected) throws Throwable {
		Fx.await(() -> _details.getContent() != null && Fx.text(_details.getContent()).contains(expected));
		return Fx.call(() -> Fx.text(_details.getContent()));
	}

	/** The child item of the given name, once loaded, selected when asked. */
	static TreeItem<Node> item(TreeItem<Node> parent, String name, boolean select) throws Throwable {
		// Children load asynchronously, so this waits until the named item exists, then looks it
		// up and selects it inside Fx.call.
		Fx.await(() -> parent.getChildren().stream().anyMatch(i -> name.equals(i.getValue().name())));
		return Fx.call(() -> {
			TreeItem<Node> i = parent.getChildren().stream().filter(c -> name.equals(c.getValue().name())).findFirst().get();
			if (select) {
				_tree.getSelectionModel().select(i);
			}
			return i;
		});
	}

	/** Selects the list's first row once the list shows the named asset, as a click does. */
	static void selectRow(String name) throws Throwable {
		Fx.await(() -> Fx.text(_list).contains(name));
		Fx.call(() -> {
			// Selects row 0, so the named asset must be the list's first row.
			_list.getSelectionModel().select(0);
			return null;
		});
		shown(name);
	}

	/** Creates the named asset in the root's child collection and shows it as a row click does. */
	static long showNewAsset(TreeItem<Node> root, String collection, String name) throws Throwable {
		// Creates the asset in the collection and reads its id from the reply's id element.
		long id = SignedIn.await(AssetServices.ASSET_CREATE.call("<namespace>/" + collection + "</namespace><name>" + name + "</name>",
				(xe, outs) -> xe.longValue("id")));
		item(root, collection, true);
		selectRow(name);
		return id;
	}

	@Test
	void theDetailsPaneShowsAShownAssetsNewStateAndThenTheCollectionSelected() throws Throwable {
		TreeItem<Node> root = explorer();
		long id = showNewAsset(root, "test-in-step", "one.txt");
		// Renames the asset on the server; the details pane must update to "two.txt" once the
		// events are delivered.
		SignedIn.await(AssetServices.ASSET_SET.call("<id>" + id + "</id><name>two.txt</name>"));
		SystemEventChannel.checkNow();
		String t = shown("two.txt");
		assertTrue(t.contains("two.txt"), t);

		selectRow("two.txt");
		// "studies" is not created here, so it must already exist on the server.
		item(root, "studies", true);
		// Waits for the list to drop the asset before checking that the details now show the
		// collection.
		Fx.await(() -> !Fx.text(_list).contains("two.txt"));
		t = shown("/studies");
		assertTrue(t.contains("/studies"), t);
	}

	@Test
	void aShownAssetThatIsDestroyedLeavesTheDetailsPane() throws Throwable {
		long id = showNewAsset(explorer(), "test-shown-destroyed", "gone.txt");
		// Changed first: the list reloads with the asset still in it, and it stays shown.
		SignedIn.await(AssetServices.ASSET_SET.call("<id>" + id + "</id><name>gone2.txt</name>"));
		SystemEventChannel.checkNow();
		Fx.await(() -> Fx.text(_list).contains("gone2.txt"));
		shown("gone2.txt");
		// Destroying it must remove the row and leave the details pane with no content.
		SignedIn.await(AssetServices.ASSET_DESTROY.call("<id>" + id + "</id>"));
		SystemEventChannel.checkNow();
		Fx.await(() -> !Fx.text(_list).contains("gone2.txt") && _details.getContent() == null);
		assertNull(Fx.call(() -> _details.getContent()));
	}

	@Test
	void aCollectionCreatedElsewhereLeavesTheSelectedOneShown() throws Throwable {
		TreeItem<Node> parent = item(explorer(), "test-tree-add", false);
		Fx.call(() -> {
			// Expanding the item lets its children load as tree items.
			parent.setExpanded(true);
			return null;
		});
		TreeItem<Node> sub = item(parent, "sub", true);
		shown("/test-tree-add/sub");
		// This collection is made outside the GUI and reaches the tree only through the system
		// events.
		NamespaceTreeJobsTest.create("/test-tree-add/newchild");
		SystemEventChannel.checkNow();
		item(parent, "newchild", false);
		Fx.await(() -> _details.getContent() != null);
		// The new child must not move the selection: sub stays selected, and the details still
		// show its path.
		assertEquals(sub, Fx.call(() -> _tree.getSelectionModel().getSelectedItem()));
		String t = Fx.call(() -> Fx.text(_details.getContent()));
		assertTrue(t.contains("/test-tree-add/sub"), t);
	}
}
