package arc.mf.desktop.server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import arc.mf.app.AssetExplorer;
import arc.mf.client.future.Future;
import arc.mf.desktop.Fx;
import arc.mf.client.future.FutureResult;
import standin.StandInServer;

/**
 * Test support: starts the server stand-in on a free port with a copy of the shipped seed data,
 * and signs the client's Session in to it, the way the login screen does. As in the program, an
 * AssetExplorer is made first, so that connecting runs its initialisation (event factories, GUI
 * registries, declared services, access loading, event subscription). Needs a display (xvfb-run).
 */
public final class SignedIn {

    public static final String DOMAIN = "system", USER = "manager", PASSWORD = "change_me";

    private static StandInServer _server;

    private SignedIn() {
    }

    /** The running stand-in, started (and the session signed in) on first use. */
    public static synchronized StandInServer server() throws Throwable {
        if (_server == null) {
            Path data = Files.createTempDirectory("standin-data");
            try (Stream<Path> files = Files.walk(Path.of("stubs/data"))) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    Path to = data.resolve(Path.of("stubs/data").relativize(p).toString());
                    if (Files.isDirectory(p)) {
                        Files.createDirectories(to);
                    } else {
                        Files.copy(p, to);
                    }
                }
            }
            _server = StandInServer.start(0, Path.of("stubs/users.txt"), data);
            Fx.call(AssetExplorer::new);
        }
        if (!Session.haveSession()) {
            String failure = logon(PASSWORD);
            if (failure != null) {
                throw new AssertionError("Sign-in to the stand-in failed: " + failure);
            }
        }
        return _server;
    }

    /** Signs in with the given password; returns null on success or the failure text shown. */
    public static String logon(String password) throws Exception {
        CompletableFuture<String> done = new CompletableFuture<>();
        Session.logon(Transport.HTTP, "localhost", _server.port(), DOMAIN, USER, password,
                new LogonResponseHandler() {
                    @Override
                    public void succeeded() {
                        done.complete(null);
                    }

                    @Override
                    public void failed(String msg) {
                        done.complete(msg);
                    }
                });
        return done.get(20, TimeUnit.SECONDS);
    }

    /** Waits for a future's result, rethrowing its error. */
    public static <T> T await(Future<T> f) throws Throwable {
        CompletableFuture<T> done = new CompletableFuture<>();
        f.then(new FutureResult<T>() {
            @Override
            public void result(T r) {
                done.complete(r);
            }

            @Override
            public boolean error(Throwable t) {
                done.completeExceptionally(t);
                return true;
            }
        });
        try {
            return done.get(20, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            throw e.getCause();
        }
    }
}
