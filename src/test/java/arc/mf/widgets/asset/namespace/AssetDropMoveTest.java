/*
 * Builds a fresh collection tree on the connected server with one asset in it. It checks that the
 * drop handler for the target collection offers a move for that asset, then moves the asset the
 * way the confirmation does. Finally it reads the asset's namespace back from the server. Each
 * direct service call opens its own session connection and closes it afterwards.
 */
package arc.mf.widgets.asset.namespace;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import arc.mf.client.ServerClient;
import arc.mf.client.util.ActionListener;
import arc.mf.desktop.server.Connected;
import arc.mf.desktop.server.Session;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.namespace.NamespaceRef;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

/** Drag asset rows onto a collection and move them there after "Move Asset(s)". */
class AssetDropMoveTest {

    /**
     * Opens a session connection for a single call and closes it in the finally block, so the
     * connection is released even when the service throws; the result is the service's reply
     * element.
     */
    static arc.xml.XmlDoc.Element execute(String service, String args) throws Throwable {
        ServerClient.Connection cxn = Session.connection();
        try {
            return cxn.execute(service, args);
        } finally {
            cxn.close();
        }
    }

    @Test
    void droppedAssetRowsMoveIntoTheCollection() throws Throwable {
        Connected.init();
        // The nanoTime suffix stops a run from reusing collections that an earlier run left on the
        // server.
        String base = "/test-drop-move-" + System.nanoTime();
        NamespaceDropHandlerTest.create(base);
        NamespaceRef to = NamespaceDropHandlerTest.create(base + "/to");
        long id = execute("asset.create", "<namespace>" + base + "</namespace><name>r.txt</name>").longValue("id");

        NamespaceDropHandler h = new NamespaceDropHandler(to);
        // A single asset ref dropped on "to" must be accepted with a reason that names the
        // target's full path.
        assertEquals("Move to collection: " + base + "/to", h.checkCanDrop(new AssetRef(id)).why());
        CompletableFuture<Boolean> moved = new CompletableFuture<>();
        new AssetRef(id).moveTo(to, new ActionListener() { // what confirming "Move Asset" does
            @Override
            public void executed(boolean ok) {
                moved.complete(ok);
            }
        });
        // Waits at most 20 seconds; a timeout throws TimeoutException rather than failing the
        // assertion.
        assertTrue(moved.get(20, SECONDS));
        // The asset's namespace on the server is now the target collection, so the move reached
        // the server and not just the view.
        assertEquals(base + "/to", execute("asset.get", "<id>" + id + "</id>").value("asset/namespace"));
    }
}
