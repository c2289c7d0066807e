package arc.mf.desktop.server;

import arc.mf.model.authorization.AccessControlledResourceCache;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Test support: signed in (which runs the program's initialisation on connect), and the declared
 * services' access loaded, which menu actions rest on.
 */
public final class Connected {

    private static boolean _done;

    private Connected() {
    }

    public static synchronized void init() throws Throwable {
        SignedIn.server();
        if (_done) {
            return;
        }
        CompletableFuture<Boolean> loaded = new CompletableFuture<>();
        AccessControlledResourceCache.load(() -> loaded.complete(true));
        loaded.get(20, TimeUnit.SECONDS);
        _done = true;
    }
}
