/*
 * Shows an asset column view in its own stage over a single asset. It reorders columns by
 * rewriting the table's column list and removes columns through each header's context menu. After
 * each step it waits until the visible header titles, the view's own specification and the first
 * filled row all agree. Reading and changing the UI go through Fx.call, while await polls from the
 * test thread.
 */
package arc.mf.widgets.asset.view.column;

import static org.junit.jupiter.api.Assertions.assertEquals;

import arc.mf.desktop.Fx;
import arc.mf.desktop.server.SignedIn;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.filter.AssetQueryFilter;
import arc.mf.widgets.asset.query.AssetSummarySpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.skin.TableColumnHeader;
import javafx.scene.input.ContextMenuEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

/** The list's column headers: drag to reorder, Remove, Remove All. */
class ColumnHeaderJobsTest {

	static List<TableColumnHeader> headers(AssetColumnView v) {
		List<TableColumnHeader> r = new ArrayList<>();
		for (Node h : v.lookupAll(".column-header")) {
			// Skips column-header nodes that have no table column, keeping only the headers of
			// real columns, in lookup order.
			if (h instanceof TableColumnHeader && ((TableColumnHeader) h).getTableColumn() != null) {
				r.add((TableColumnHeader) h);
			}
		}
		return r;
	}

	static List<String> titles(AssetColumnView v) {
		List<String> r = new ArrayList<>();
		for (TableColumnHeader h : headers(v)) {
			r.add(Fx.text(h).trim());
		}
		return r;
	}

	/**
	 * Fires a context-menu request at the chosen header, then fires every item whose graphic text
	 * matches and hides each open context menu.
	 */
	static void menu(AssetColumnView v, int column, String item) throws Throwable {
		Fx.call(() -> {
			// The headers as shown: a drag's reposition may have rebuilt the columns since the last pulse.
			v.applyCss();
			v.layout();
			Node h = headers(v).get(column);
			h.fireEvent(new ContextMenuEvent(ContextMenuEvent.CONTEXT_MENU_REQUESTED, 1, 1, 1, 1, false, null));
			// Iterates over a copy because hiding a context menu changes the live window list.
			for (Window w : new ArrayList<>(Window.getWindows())) {
				if (w instanceof ContextMenu) {
					for (MenuItem mi : ((ContextMenu) w).getItems()) {
						if (item.equals(Fx.text(mi.getGraphic()).trim())) {
							mi.fire();
						}
					}
					w.hide();
				}
			}
			// Lays out again so the next header lookup sees the columns as they are after the menu
			// action.
			v.applyCss();
			v.layout();
			return null;
		});
	}

	/**
	 * Returns the first row that holds an item, as its cells' first text lines joined by "|". A
	 * cell with no graphic gives an empty field, and the result is null while no row is filled.
	 */
	static String row(AssetColumnView v) {
		for (Node r : v.lookupAll(".table-row-cell")) {
			if (((TableRow<?>) r).getItem() != null) {
				List<String> cells = new ArrayList<>();
				for (Node c : ((TableRow<?>) r).getChildrenUnmodifiable()) {
					Node g = ((TableCell<?, ?>) c).getGraphic();
					// Only the first line of each cell is kept, so the row compares as a single
					// line such as "columns.txt|42|/test-columns".
					cells.add(g == null ? "" : Fx.text(g).trim().split("\n")[0]);
				}
				return String.join("|", cells);
			}
		}
		return null;
	}

	/** The view's own column order, which the program updates (after a drag, a moment later). */
	static List<String> specified(AssetColumnView v) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < v.specification().size(); i++) {
			r.add(v.specification().name(i));
		}
		return r;
	}

	static void await(AssetColumnView v, List<String> titles, String row) throws Throwable {
		// Waits until titles, specification and row all match, then asserts each one again so a
		// timeout reports which one differed.
		Fx.await(() -> titles.equals(titles(v)) && titles.equals(specified(v)) && row.equals(row(v)));
		assertEquals(titles, Fx.call(() -> titles(v)));
		assertEquals(titles, Fx.call(() -> specified(v)));
		assertEquals(row, Fx.call(() -> row(v)));
	}

	/** What the table does when a header is dragged from one place to another. */
	static void drag(AssetColumnView v, int from, int to) throws Throwable {
		Fx.call(() -> {
			TableView<?> t = (TableView<?>) v.lookup(".table-view");
			// A raw list because the column type is unknown here. Moving from 0 to 2 on [name, id,
			// namespace] removes name and inserts it at index 2, giving [id, namespace, name].
			List c = new ArrayList<>(t.getColumns());
			c.add(to, c.remove(from));
			t.getColumns().setAll(c);
			return null;
		});
	}

	@Test
	void headersReorderAndTheirMenuRemovesOneOrAllColumns() throws Throwable {
		SignedIn.server();
		CompletableFuture<Object> made = new CompletableFuture<>();
		new Namespace("/test-columns", null).create(made::complete);
		// Only waits for the create callback; the value it returns is not checked.
		made.get(20, TimeUnit.SECONDS);
		long id = SignedIn.await(AssetServices.ASSET_CREATE.call("<namespace>/test-columns</namespace><name>columns.txt</name>",
				(xe, outs) -> xe.longValue("id")));
		AssetSummarySpecification spec = new AssetSummarySpecification();
		for (String n : new String[] { "name", "id", "namespace" }) {
			// Each column is declared with its name as both arguments, and the expected titles
			// below are those names.
			spec.declare(n, n);
		}
		AssetColumnView v = Fx.call(() -> {
			AssetColumnView cv = new AssetColumnView(new AssetQueryFilter("namespace='/test-columns'"), spec, true);
			Stage st = new Stage();
			st.setScene(new Scene(cv, 600, 300));
			st.show();
			return cv;
		});
		await(v, List.of("name", "id", "namespace"), "columns.txt|" + id + "|/test-columns");
		drag(v, 0, 2);
		await(v, List.of("id", "namespace", "name"), id + "|/test-columns|columns.txt");
		// After the drag, column 1 is namespace, so removing it leaves id and name.
		menu(v, 1, "Remove");
		await(v, List.of("id", "name"), id + "|columns.txt");
		drag(v, 1, 0);
		await(v, List.of("name", "id"), "columns.txt|" + id);
		menu(v, 0, "Remove All");
		// Checked without waiting, because menu has already laid the view out before it returns.
		assertEquals(List.of(), Fx.call(() -> titles(v)));
		Fx.call(() -> {
			// Hides the stage so the window is gone when the test ends.
			v.getScene().getWindow().hide();
			return null;
		});
	}
}
