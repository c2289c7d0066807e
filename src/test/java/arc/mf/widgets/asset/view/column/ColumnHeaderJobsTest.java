package arc.mf.widgets.asset.view.column;

import static org.junit.jupiter.api.Assertions.assertEquals;

import arc.mf.desktop.Fx;
import arc.mf.model.asset.filter.AssetQueryFilter;
import arc.mf.widgets.asset.query.AssetSummarySpecification;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;
import javafx.scene.control.skin.TableColumnHeader;
import javafx.scene.input.ContextMenuEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

/** J19 the list's column headers: drag to reorder, Remove, Remove All. */
class ColumnHeaderJobsTest {

	static List<TableColumnHeader> headers(AssetColumnView v) {
		List<TableColumnHeader> r = new ArrayList<>();
		for (Node h : v.lookupAll(".column-header")) {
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

	static void menu(AssetColumnView v, int column, String item) throws Throwable {
		Fx.call(() -> {
			Node h = headers(v).get(column);
			h.fireEvent(new ContextMenuEvent(ContextMenuEvent.CONTEXT_MENU_REQUESTED, 1, 1, 1, 1, false, null));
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
			v.applyCss();
			v.layout();
			return null;
		});
	}

	@Test
	void headersReorderAndTheirMenuRemovesOneOrAllColumns() throws Throwable {
		AssetSummarySpecification spec = new AssetSummarySpecification();
		for (String n : new String[] { "name", "type", "ctime" }) {
			spec.declare(n, n);
		}
		AssetColumnView v = Fx.call(() -> {
			AssetColumnView cv = new AssetColumnView(new AssetQueryFilter(), spec, false);
			Stage st = new Stage();
			st.setScene(new Scene(cv, 600, 300));
			st.show();
			return cv;
		});
		Fx.await(() -> titles(v).size() == 3);
		assertEquals(List.of("name", "type", "ctime"), Fx.call(() -> titles(v)));

		// What the table does when a header is dragged from the first place to the last.
		Fx.call(() -> {
			TableView<?> t = (TableView<?>) v.lookup(".table-view");
			List c = new ArrayList<>(t.getColumns());
			c.add(c.remove(0));
			t.getColumns().setAll(c);
			return null;
		});
		Fx.await(() -> "type".equals(spec.name(0)));
		assertEquals(List.of("type", "ctime", "name"), List.of(spec.name(0), spec.name(1), spec.name(2)));
		Fx.await(() -> titles(v).equals(List.of("type", "ctime", "name")));

		menu(v, 1, "Remove");
		assertEquals(List.of("type", "name"), Fx.call(() -> titles(v)));
		menu(v, 0, "Remove All");
		assertEquals(List.of(), Fx.call(() -> titles(v)));
		Fx.call(() -> {
			v.getScene().getWindow().hide();
			return null;
		});
	}
}
