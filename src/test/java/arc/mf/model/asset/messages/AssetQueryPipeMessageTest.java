/*
 * Sends AssetQueryPipeMessage to pipe every asset a collection query matches to asset.destroy as a
 * background service. It then follows the service with a BackgroundServiceMonitor to its end and
 * checks the state, counts, failures and the assets left. Helpers create a fresh collection of
 * text assets over a plain Session connection, send the pipe and return the service id, poll the
 * service, count assets by query, and destroy one asset directly. Collection names carry
 * System.nanoTime(), so the tests do not meet each other's assets. Two further tests check the
 * destroy dialog's listener and aborting a single service call.
 */
package arc.mf.model.asset.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import arc.mf.client.ServerClient;
import arc.mf.client.util.ActionListener;
import arc.mf.desktop.Fx;
import arc.mf.desktop.server.Session;
import arc.mf.desktop.server.SignedIn;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.service.BackgroundService;
import arc.mf.model.service.BackgroundServiceMonitor;
import arc.mf.model.service.BackgroundServiceRef;
import arc.mf.model.service.ServiceCall;
import arc.mf.model.service.ServiceRef;
import arc.mf.client.future.FutureAbortListener;
import arc.mf.widgets.asset.query.AssetResultDestroyGUI;
import arc.xml.XmlStringWriter;

/** "Result set actions" -> "Destroy assets" pipes the result set to asset.destroy in the background. */
class AssetQueryPipeMessageTest {

    /** A new collection holding n assets with content; their ids. */
    static List<Long> assets(String ns, int n) throws Throwable {
        SignedIn.server();
        // Each helper opens its own connection and closes it in finally.
        ServerClient.Connection cxn = Session.connection();
        try {
            cxn.execute("asset.namespace.create", "<namespace>" + ns + "</namespace>");
            List<Long> ids = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                // Each asset gets content "item i" as text/plain; the id is read from the reply.
                ids.add(cxn.execute("asset.create", "<namespace>" + ns + "</namespace><name>a" + i + ".txt</name>",
                        new ServerClient.Input("text/plain", new ByteArrayInputStream(("item " + i).getBytes())), null)
                        .longValue("id"));
            }
            return ids;
        } finally {
            cxn.close();
        }
    }

    /** Sends the pipe as AssetResultDestroyGUI does; the background service id. */
    static long destroy(String ns, boolean stopOnError) throws Throwable {
        AssetQueryPipeMessage m = new AssetQueryPipeMessage("namespace='" + ns + "'", "asset.destroy",
                new XmlStringWriter().document());
        m.setStopOnError(stopOnError);
        CompletableFuture<Long> id = new CompletableFuture<>();
        // The callback receives the id of the background service.
        m.send(id::complete);
        return id.get(20, TimeUnit.SECONDS);
    }

    /** Follows the service as AssetQueryPipeMonitorDialog does, to its end; abortAfter >= 0 aborts once that many are done. */
    static BackgroundService follow(long id, long abortAfter) throws Exception {
        CompletableFuture<BackgroundService> end = new CompletableFuture<>();
        // Called on each poll: it completes the future once the service has finished, or aborts
        // once abortAfter sub-operations are done; -1 never aborts.
        new BackgroundServiceMonitor(id, bs -> {
            if (bs.finished()) {
                end.complete(bs);
            } else if (abortAfter >= 0 && bs.numberSubOperationsCompleted() >= abortAfter) {
                BackgroundService.abort(id);
            }
        }).execute(100);
        return end.get(30, TimeUnit.SECONDS);
    }

    static long count(String ns) throws Throwable {
        // The count action's value defaults to 0 when the reply has none.
        return SignedIn.await(AssetServices.ASSET_QUERY.call(
                "<where>namespace='" + ns + "'</where><action>count</action>", (se, o) -> se.longValue("value", 0L)));
    }

    static void destroyNow(long id) throws Throwable {
        ServerClient.Connection cxn = Session.connection();
        try {
            cxn.execute("asset.destroy", "<id>" + id + "</id>");
        } finally {
            cxn.close();
        }
    }

    @Test
    void destroysTheWholeResultSetInTheBackground() throws Throwable {
        String ns = "/test-pipe-" + System.nanoTime();
        assets(ns, 3);
        // -1 follows the service to its end without aborting.
        BackgroundService bs = follow(destroy(ns, true), -1);
        assertEquals("completed", bs.state());
        // One sub-operation per asset: 3 assets give 3.
        assertEquals(3, bs.numberSubOperationsCompleted());
        assertEquals(0, bs.numberOfFailures());
        assertEquals(0, count(ns));
    }

    @Test
    void theDestroyDialogIsToldThePipeStartedSoItCloses() throws Throwable {
        String ns = "/test-pipe-dialog-" + System.nanoTime();
        assets(ns, 2);
        AssetResultDestroyGUI g = Fx.call(() -> new AssetResultDestroyGUI(null, "namespace='" + ns + "'"));
        CompletableFuture<Boolean> closes = new CompletableFuture<>();
        // Stands in for pressing Destroy assets; executed(true) is what closes the dialog.
        g.execute(new ActionListener() { // what pressing "Destroy assets" does
            public void executed(boolean ok) {
                closes.complete(ok);
            }
        });
        assertTrue(closes.get(20, TimeUnit.SECONDS));
    }

    @Test
    void stopOnErrorDecidesWhetherTheRestGoOnAfterAFailure() throws Throwable {
        // The first asset goes (another user destroys it) after the pipe started and before its turn.
        String go = "/test-pipe-go-" + System.nanoTime(), stop = "/test-pipe-stop-" + System.nanoTime();
        List<Long> g = assets(go, 3), s = assets(stop, 3);
        // Both pipes are sent before either first asset is destroyed, so each pipe meets one
        // missing asset.
        long gid = destroy(go, false), sid = destroy(stop, true);
        destroyNow(g.get(0));
        destroyNow(s.get(0));

        BackgroundService bs = follow(gid, -1);
        assertEquals("completed", bs.state());
        // With stopOnError false, the two remaining assets go and the missing one is counted as
        // one failure.
        assertEquals(2, bs.numberSubOperationsCompleted());
        assertEquals(1, bs.numberOfFailures());
        assertTrue(bs.failureStackTraces().iterator().next().contains("'" + g.get(0) + "' does not exist"));
        assertEquals(0, count(go));

        bs = follow(sid, -1);
        // With stopOnError true, the failure ends the service, and both remaining assets are left.
        assertEquals("failed", bs.state());
        assertTrue(bs.error().contains("does not exist"));
        assertEquals(2, count(stop));
    }

    @Test
    void abortStopsThePipeMidway() throws Throwable {
        String ns = "/test-pipe-abort-" + System.nanoTime();
        assets(ns, 8);
        // Aborts once at least one asset has gone.
        BackgroundService bs = follow(destroy(ns, true), 1);
        assertEquals("aborted", bs.state());
        long left = count(ns);
        // Some but not all 8 remain, so the abort stopped the pipe midway.
        assertTrue(left > 0 && left < 8, left + " left");
    }

    @Test
    void aFollowedServiceKeepsItsIdInAReferenceAndACallInFlightCanBeAborted() throws Throwable {
        String ns = "/test-pipe-ref-" + System.nanoTime();
        assets(ns, 1);
        long id = destroy(ns, true);
        // The reference's id text is the same id the pipe was given.
        assertEquals(String.valueOf(id), new BackgroundServiceRef(follow(id, -1)).idToString());

        ServiceCall<Object> c = new ServiceRef("server.version").call();
        c.execute();
        CompletableFuture<FutureAbortListener.Outcome> o = new CompletableFuture<>();
        // Aborts straight after execute, while the call is still in flight.
        c.abort((outcome, t) -> o.complete(outcome));
        assertEquals(FutureAbortListener.Outcome.ABORTED, o.get(20, TimeUnit.SECONDS));
    }
}
