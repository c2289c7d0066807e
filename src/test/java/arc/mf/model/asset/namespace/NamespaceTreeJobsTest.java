/*
 * Checks the collection tree nodes: the children listed with the total and whether each has
 * children, and a child added live through system events. create makes a namespace and waits for
 * its reference. children lists a node's first 100 children, each written as "path of total", with
 * + after the path when the child has children.
 */
package arc.mf.model.asset.namespace;

import static org.junit.jupiter.api.Assertions.assertEquals;

import arc.mf.client.util.DynamicBoolean;
import arc.mf.client.util.Fuzzy;
import arc.mf.desktop.Fx;
import arc.mf.desktop.server.SignedIn;
import arc.mf.event.SystemEventChannel;
import arc.mf.model.asset.namespace.events.NamespaceEvents;
import arc.mf.object.tree.Node;
import arc.mf.object.tree.NodeListener;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The collection tree's children, a collection created on the server reaching the tree
 * through system events.
 */
public class NamespaceTreeJobsTest {

	public static void create(String path) throws Throwable {
		CompletableFuture<NamespaceRef> done = new CompletableFuture<>();
		new Namespace(path, null).create(done::complete);
		// The reference returned must carry the path asked for.
		assertEquals(path, done.get(20, TimeUnit.SECONDS).path());
	}

	static List<String> children(NamespaceTreeNode n) throws Throwable {
		CompletableFuture<List<String>> got = new CompletableFuture<>();
		// Adds + only when hasChildren is Fuzzy.YES, and appends the total the node reports.
		n.contents(0, 100, (start, end, total, ns) -> got.complete(ns.stream()
				.map(c -> c.path() + (((NamespaceTreeNode) c).hasChildren() == Fuzzy.YES ? "+" : "") + " of " + total)
				.collect(Collectors.toList())));
		return got.get(20, TimeUnit.SECONDS);
	}

	@Test
	void aCollectionListsItsChildrenWithWhetherTheyHaveChildren() throws Throwable {
		SignedIn.server();
		Fx.call(() -> null);
		create("/test-tree");
		create("/test-tree/b");
		create("/test-tree/a");
		create("/test-tree/a/deeper");
		NamespaceTreeNode n = new NamespaceTreeNode(new NamespaceTreeRef("/test-tree"), false, null);
		// a comes before b although b was created first; a is marked + because it holds deeper;
		// the total is 2.
		assertEquals(List.of("/test-tree/a+ of 2", "/test-tree/b of 2"), children(n));
		NamespaceTreeNode root = new NamespaceTreeNode(NamespaceTreeRef.ROOT, false, null);
		// The root lists /test-tree among its children and marks it +.
		assertEquals(true, children(root).stream().anyMatch(c -> c.startsWith("/test-tree+ of ")));
	}

	@Test
	void aCollectionCreatedOnTheServerIsAddedToItsParentNode() throws Throwable {
		SignedIn.server();
		create("/test-tree-live");
		Thread.sleep(1000);
		NamespaceTreeNode n = new NamespaceTreeNode(new NamespaceTreeRef("/test-tree-live"), false, null);
		CompletableFuture<String> added = new CompletableFuture<>();
		// subscribe returns the key that unsubscribe needs in finally.
		Object key = n.subscribe(DynamicBoolean.TRUE, new NodeListener() {
			@Override
			public void added(Node parent, Node c, int idx) {
				added.complete(parent.path() + " <- " + c.path());
			}

			@Override
			public void removed(Node parent, Node c) {
			}

			@Override
			public void modified(Node c) {
			}

			@Override
			public void changeInMembers(Node c) {
			}
		});
		try {
			create("/test-tree-live/new");
			// Polls for system events now, so the creation reaches the node without waiting for
			// the next check.
			SystemEventChannel.checkNow();
			assertEquals("/test-tree-live <- /test-tree-live/new", added.get(20, TimeUnit.SECONDS));
		} finally {
			n.unsubscribe(key);
		}
	}
}
