/*
 * Builds a small collection tree and checks the drop handler's answers. It must refuse a
 * collection dropped onto itself, a parent dropped onto its own sub-collection, and the root
 * dropped anywhere, and it must accept a sibling. It then moves the sibling and confirms that the
 * whole subtree moved with it. The two helpers turn callback-style model calls into blocking calls
 * with a 20-second limit.
 */
package arc.mf.widgets.asset.namespace;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import arc.mf.client.util.Fuzzy;
import arc.mf.desktop.server.Connected;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

/** Drag a collection onto another to move it there. */
class NamespaceDropHandlerTest {

    /**
     * Creates the collection with a null second argument and blocks until the callback hands back
     * its reference; a timeout surfaces as TimeoutException.
     */
    static NamespaceRef create(String path) throws Throwable {
        CompletableFuture<NamespaceRef> f = new CompletableFuture<>();
        new Namespace(path, null).create(f::complete);
        return f.get(20, SECONDS);
    }

    static boolean exists(String path) throws Throwable {
        CompletableFuture<Boolean> f = new CompletableFuture<>();
        NamespaceRef.exists(path, f::complete);
        return f.get(20, SECONDS);
    }

    @Test
    void dropRefusesSelfAndDescendantsAndMovesIntoAnother() throws Throwable {
        Connected.init();
        String base = "/test-drop-ns-" + System.nanoTime();
        create(base);
        // base/a/x serves as the descendant for the parent-into-sub-collection case and as the
        // proof that the subtree moves along.
        NamespaceRef a = create(base + "/a"), b = create(base + "/b"), ax = create(base + "/a/x");

        assertEquals("Cannot move into self", new NamespaceDropHandler(a).checkCanDrop(a).why());
        // The handler belongs to ax and the dropped collection is a, which is ax's parent.
        assertEquals("Cannot move parent into sub-collection", new NamespaceDropHandler(ax).checkCanDrop(a).why());
        assertEquals(Fuzzy.NO, new NamespaceDropHandler(b).checkCanDrop(NamespaceRef.ROOT).canDrop());
        assertEquals(Fuzzy.YES, new NamespaceDropHandler(b).checkCanDrop(a).canDrop());

        CompletableFuture<Boolean> moved = new CompletableFuture<>();
        a.moveTo(b, moved::complete); // what the "Move Collection" confirmation does
        assertTrue(moved.get(20, SECONDS));
        // x now sits under b/a and the old base/a path is gone, so the move carried the whole
        // subtree.
        assertTrue(exists(base + "/b/a/x"));
        assertFalse(exists(base + "/a"));
    }
}
