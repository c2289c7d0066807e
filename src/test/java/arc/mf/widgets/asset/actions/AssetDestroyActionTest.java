/*
 * Static helpers make a fresh collection, assets in it, and a second server session that locks an
 * asset. The tests check that the destroy action's objects can be resolved and locked together and
 * then destroyed, leaving the collection empty. They also check that a lock held by the other
 * session makes the lock step fail with a message naming the asset, without the lock being taken
 * here. Last, a refused destroy must give back the locks it already took, which the other session
 * proves by locking the asset itself.
 */
package arc.mf.widgets.asset.actions;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;

import arc.gui.jfx.object.action.DestroyObjectActionGUI;
import arc.mf.app.AssetExplorerTest;
import arc.mf.client.RemoteServer;
import arc.mf.client.ServerClient;
import arc.mf.client.util.ActionListener;
import arc.mf.desktop.Fx;
import arc.mf.desktop.server.Connected;
import arc.mf.desktop.server.SignedIn;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceContentStatistics;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.object.ObjectRef;

import java.util.List;
import java.util.concurrent.CompletableFuture;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Destroy the selected assets after the confirmation, each locked first. */
public class AssetDestroyActionTest {

    @BeforeAll
    static void signIn() throws Throwable {
        Connected.init();
        // Runs a no-op through Fx.call once before any test, so whatever start-up Fx.call needs
        // has happened before tests touch the FX thread.
        Fx.call(() -> null);
    }

    public static AssetRef createAsset(String ns) throws Throwable {
        return new AssetRef(SignedIn.await(AssetServices.ASSET_CREATE.<Long>call("<namespace>" + ns + "</namespace>",
                (xe, outs) -> xe.longValue("id"))));
    }

    public static String createNamespace() throws Throwable {
        // The nanoTime suffix gives each call its own collection, so asset counts checked in one
        // test are not disturbed by assets from another.
        String ns = "/test-destroy-" + System.nanoTime();
        CompletableFuture<Object> made = new CompletableFuture<>();
        new Namespace(ns, null).create(made::complete);
        made.get(20, SECONDS);
        return ns;
    }

    @Test
    void destroyLocksEachSelectedAssetThenDestroysThemAll() throws Throwable {
        String ns = createNamespace();
        AssetRef a = createAsset(ns), b = createAsset(ns);

        // The menu asset a also appears in the selection b, a, and objects() must still come back
        // with two refs, not three.
        AssetDestroyAction d = new AssetDestroyAction(null, a, () -> List.of(b, a));
        List<ObjectRef<Asset>> os = d.objects();
        assertEquals(2, os.size());
        CompletableFuture<List<Asset>> locked = new CompletableFuture<>();
        // Locking all must resolve both assets, after which both refs report their lock as
        // acquired by this session.
        ObjectRef.resolveAndLockAll(os, locked::complete);
        assertEquals(2, locked.get(20, SECONDS).size());
        assertTrue(a.lock().acquired() && b.lock().acquired());

        CompletableFuture<Boolean> destroyed = new CompletableFuture<>();
        // Destroys through the generic destroy GUI with the action's in-interaction preconditions;
        // the listener completes the future with the outcome.
        new DestroyObjectActionGUI<>(os, d.duringInteractionPreconditions()).execute(new ActionListener() {
            public void executed(boolean ok) {
                destroyed.complete(ok);
            }
        });
        assertTrue(destroyed.get(20, SECONDS));
        // The test took these locks through resolveAndLockAll, so it releases them itself after
        // the destroy.
        a.lock().release();
        b.lock().release();

        CompletableFuture<NamespaceContentStatistics> left = new CompletableFuture<>();
        new NamespaceRef(ns).contentStatistics(left::complete);
        // A count of 0 assets left in the collection shows both a and b were destroyed.
        assertEquals(0, left.get(20, SECONDS).nbAssets());
    }

    @Test
    void anAssetLockedByAnotherSessionIsRefusedBeforeTheConfirmation() throws Throwable {
        AssetRef a = createAsset(createNamespace());
        ServerClient.Connection other = otherSessionLocking(a);

        CompletableFuture<String> refused = new CompletableFuture<>();
        // The success callback does nothing; only the throwable passed to the error callback is
        // used, and its message must name the locked asset.
        ObjectRef.resolveAndLockAll(new AssetDestroyAction(null, a, null).objects(), os -> {
        }, (ctx, svc, args, n, t) -> refused.complete(t.getMessage()));
        assertTrue(refused.get(20, SECONDS).contains("asset " + a.id() + " is locked by another session"));
        // The refusal must leave this session without a's lock.
        assertFalse(a.lock().acquired());
        // The other session unlocks a so the asset is not left locked after the test.
        other.execute("asset.session.unlock", "<id>" + a.id() + "</id>");
    }

    /** A second session of the server that locks the asset. */
    static ServerClient.Connection otherSessionLocking(AssetRef a) throws Throwable {
        // Opens a separate connection to the test server on the loopback address with the same
        // credentials, so a lock taken through it belongs to a different session than the
        // application's.
        ServerClient.Connection other = new RemoteServer("127.0.0.1", SignedIn.server().port(), true, false).open();
        other.connect(SignedIn.DOMAIN, SignedIn.USER, SignedIn.PASSWORD);
        other.execute("asset.lock", "<id>" + a.id() + "</id>");
        return other;
    }

    /**
     * Destroy from the menu of a, with a and b selected, while another session holds b's lock: the
     * action is refused with an error box, which is closed. Returns once a's lock request has been
     * answered.
     */
    public static ServerClient.Connection destroyRefusedForALock(AssetRef a, AssetRef b) throws Throwable {
        ServerClient.Connection other = otherSessionLocking(b);
        // a is the menu asset and the selection lists a before b, so a can be locked before b's
        // lock is refused.
        new AssetDestroyAction(null, a, () -> List.of(a, b)).execute();
        // The refusal shows an error dialog; the test waits for it and then closes it so it is not
        // left open.
        Fx.await(() -> AssetExplorerTest.dialog() != null);
        Fx.call(() -> {
            AssetExplorerTest.dialog().close();
            return null;
        });
        SignedIn.await(a.resolveInFuture());
        return other;
    }

    @Test
    void aRefusedDestroyReleasesTheLocksItTook() throws Throwable {
        String ns = createNamespace();
        AssetRef a = createAsset(ns);
        ServerClient.Connection other = destroyRefusedForALock(a, createAsset(ns));
        // The other session tries to lock a, which keeps failing while the refused destroy still
        // holds a's lock; up to 51 tries 200 ms apart, about 10 seconds, before the last server
        // error is rethrown, and the first success ends the test.
        for (int i = 0;; i++) {
            try {
                other.execute("asset.lock", "<id>" + a.id() + "</id>");
                return;
            } catch (ServerClient.ExServer e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }
}
