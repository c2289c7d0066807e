/*
 * Checks that a TreeGUI.ItemCell that is reused for another node drops its subscription to the old
 * node, subscribes to the new one, stays filled when that node changes, and asks the object
 * registry for the new node's menu. The nodes and the tree are dynamic proxies from node(): they
 * answer only the calls the cell makes and keep each node's subscribers in its own list, so the
 * test can count the subscribers and fire their events.
 */
package arc.gui.jfx.widget.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.gui.image.StandardImages;
import arc.mf.client.util.Fuzzy;
import arc.mf.desktop.Fx;
import arc.mf.object.tree.Container;
import arc.mf.object.tree.Node;
import arc.mf.object.tree.NodeListener;
import arc.mf.object.tree.Tree;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import javafx.scene.input.ContextMenuEvent;

/**
 * The collection tree's cells as JavaFX reuses them while the tree scrolls and expands.
 */
class TreeGUITest {

	/** A node of the given type named name, whose object is its name; its subscribers go to subs. */
	static <T> T node(Class<T> type, String name, List<NodeListener> subs) {
		// subscribe stores its second argument as the listener and returns it, while unsubscribe
		// removes its first argument. equals and hashCode use identity, so two nodes with the same
		// name stay distinct. Any other method returns null, or false when the return type is
		// primitive boolean, because null cannot be unboxed into a boolean result.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			switch (m.getName()) {
			case "name":
			case "path":
			case "object":
				return name;
			case "subscribe":
				subs.add((NodeListener) a[1]);
				return a[1];
			case "unsubscribe":
				subs.remove(a[0]);
				return null;
			case "icon":
			case "openIcon":
				return StandardImages.BLANK;
			case "hasChildren":
				// Every node reports no children, so each one is a leaf.
				return Fuzzy.NO;
			case "equals":
				return p == a[0];
			case "hashCode":
				return System.identityHashCode(p);
			default:
				return m.getReturnType() == boolean.class ? false : null;
			}
		}));
	}

	@Test
	void aReusedCellFollowsAndOffersTheMenuOfTheLeafItNowShows() throws Throwable {
		List<NodeListener> aSubs = new ArrayList<>(), bSubs = new ArrayList<>();
		Container root = node(Container.class, "/", new ArrayList<>());
		// The tree proxy answers only root; every other call returns null.
		Tree tree = (Tree) Proxy.newProxyInstance(Tree.class.getClassLoader(), new Class<?>[] { Tree.class },
				(p, m, a) -> m.getName().equals("root") ? root : null);
		Node a = node(Node.class, "a", aSubs), b = node(Node.class, "b", bSubs);
		List<Object> menusAskedFor = new ArrayList<>();
		TreeGUI.ItemCell cell = Fx.call(() -> {
			TreeGUI g = new TreeGUI(tree, null);
			// Records each object a menu is requested for; since a node's object is its name, the
			// list holds names.
			g.setObjectRegistry(o -> {
				menusAskedFor.add(o);
				return null;
			});
			// ItemCell is an inner class, so it needs the enclosing TreeGUI instance.
			TreeGUI.ItemCell c = g.new ItemCell(null);
			// Showing a and then b reproduces a cell being reused during a scroll.
			c.updateItem(a, false);
			c.updateItem(b, false);
			return c;
		});
		// Reuse must remove a's listener and leave exactly one on b.
		assertTrue(aSubs.isEmpty());
		assertEquals(1, bSubs.size());

		// The leaf shown is changed: it stays shown.
		Fx.call(() -> {
			bSubs.get(0).modified(b);
			return null;
		});
		assertFalse(Fx.call(cell::isEmpty));
		assertEquals(b, Fx.call(cell::getItem));

		Fx.call(() -> {
			cell.fireEvent(new ContextMenuEvent(ContextMenuEvent.CONTEXT_MENU_REQUESTED, 0, 0, 0, 0, false, null));
			return null;
		});
		// "b" shows that the request went to the item the cell shows now, not to the first one, a.
		assertEquals(List.of("b"), menusAskedFor);
	}
}
