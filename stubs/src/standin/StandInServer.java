// Stand-in for the data-management server (the real server can't be had). It answers the client's
// service calls from the state it holds; nothing in a reply is canned.
package standin;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The server stand-in: one HTTP POST per service call to /svc, the wire protocol that
 * arc.mf.client.ServerClient speaks. The body is the request XML
 * <code>&lt;request&gt;&lt;service name="S" session="SID"&gt;&lt;args&gt;...</code>, its byte length in
 * the X-Xml-Length header, then any input content (type in X-Content-Type). The reply body is
 * <code>&lt;response&gt;&lt;reply&gt;&lt;result&gt;...</code>, or a reply of type "error" with its error
 * type and message, followed by any output content, with the same two headers.
 * <p>
 * Services are handlers in one map, name to {@link Service}. Each family of services is a class
 * with a static <code>register(Map&lt;String, Service&gt; services)</code> that puts its handlers
 * in the map; to add a family, write such a class in this package and add its register method
 * to {@link #FAMILIES}. A handler reads the request from its {@link Call} (args, input bytes,
 * session, store), writes its reply below <code>c.result</code>, sets <code>c.output</code> for
 * output content, calls <code>c.changed()</code> when it changed the state (so the data folder
 * is saved) and throws {@link Store.Ex} for an error reply. Handlers run one at a time.
 */
public final class StandInServer {

    /** A service handler. */
    public interface Service {
        void execute(Call c) throws Exception;
    }

    /** The families of services; add a family's register method here. */
    static final List<Consumer<Map<String, Service>>> FAMILIES = List.of(SystemServices::register,
            NamespaceServices::register, AssetServices::register, QueryServices::register,
            LoginServices::register,
            ModelServices::register,
            ArchiveServices::register, ShareServices::register,
            BackgroundServices::register, SinkServices::register);

    /**
     * Argument definitions (a definition element of element children) that system.service.describe
     * gives; a family puts the definitions of its services here.
     */
    static final Map<String, X> DEFINITIONS = new java.util.concurrent.ConcurrentHashMap<>();

    /** Services that may be called without a session. */
    private static final Set<String> NO_SESSION = Set.of("system.logon", "authentication.domain.provider.list");

    /** One service call: the request, and the reply being built. */
    public static final class Call {
        final StandInServer server;
        final Store store;
        final String service;
        final Store.Session session;
        final X args;
        final byte[] input;
        final String inputType;
        final X result = new X("result");
        byte[] output;
        String outputType;
        boolean changed;

        Call(StandInServer server, String service, Store.Session session, X args, byte[] input, String inputType) {
            this.server = server;
            this.store = server._store;
            this.service = service;
            this.session = session;
            this.args = args == null ? new X("args") : args;
            this.input = input;
            this.inputType = inputType;
        }

        String arg(String name) {
            return args.value(name);
        }

        String need(String name) throws Store.Ex {
            String v = arg(name);
            if (v == null) {
                throw new Store.Ex("server", service + ": missing argument '" + name + "'");
            }
            return v;
        }

        List<String> argList(String name) {
            return args.values(name);
        }

        boolean bool(String name, boolean def) {
            return args.bool(name, def);
        }

        long lng(String name, long def) {
            String v = arg(name);
            return v == null ? def : Long.parseLong(v.trim());
        }

        /** The :size argument: 100 by default, -1 for infinity. */
        long size() {
            String v = arg("size");
            return v == null ? 100 : v.trim().equals("infinity") ? -1 : Long.parseLong(v.trim());
        }

        String actor() {
            return session == null ? null : session.user.actor();
        }

        void changed() {
            changed = true;
        }
    }

    private final Store _store;
    private final Map<String, Service> _services = new HashMap<>();
    private HttpServer _http;
    private int _sessions;
    private boolean _save;

    private StandInServer(Path users, Path data) throws Exception {
        _store = new Store(users, data);
        for (Consumer<Map<String, Service>> f : FAMILIES) {
            f.accept(_services);
        }
    }

    /**
     * Starts a stand-in for tests (port 0 picks a free port). The state is loaded from the data
     * folder, if given, but changes are not written back, so the seed data stays as it is.
     */
    public static StandInServer start(int port, Path users, Path dataDirOrNull) throws Exception {
        return start(port, users, dataDirOrNull, false, null, null);
    }

    static StandInServer start(int port, Path users, Path data, boolean save, Path keystore, String storepass)
            throws Exception {
        // small replies are sent at once (no Nagle delay between the reply's header and body writes)
        System.setProperty("sun.net.httpserver.nodelay", "true");
        StandInServer s = new StandInServer(users, data);
        s._save = save;
        InetSocketAddress addr = new InetSocketAddress("127.0.0.1", port);
        if (keystore != null) {
            KeyStore ks = KeyStore.getInstance(keystore.toFile(), storepass.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, storepass.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer hs = HttpsServer.create(addr, 0);
            hs.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s._http = hs;
        } else {
            s._http = HttpServer.create(addr, 0);
        }
        s._http.createContext("/svc", s::handle);
        s._http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        s._http.start();
        return s;
    }

    public int port() {
        return _http.getAddress().getPort();
    }

    /** The HTTP server, for families that serve more than /svc (e.g. share links). */
    HttpServer http() {
        return _http;
    }

    public void stop() {
        _http.stop(0);
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String xl = ex.getRequestHeaders().getFirst("X-Xml-Length");
            int n = xl == null ? body.length : Integer.parseInt(xl.trim());
            byte[] input = n < body.length ? java.util.Arrays.copyOfRange(body, n, body.length) : null;
            Call c = null;
            X reply = new X("reply");
            try {
                X req = X.parse(java.util.Arrays.copyOf(body, n));
                X svc = req.child("service");
                if (svc == null) {
                    throw new Store.Ex("server", "no service in the request");
                }
                String name = svc.attrs.get("name");
                c = call(name, svc.attrs.get("session"), svc.child("args"), input,
                        ex.getRequestHeaders().getFirst("X-Content-Type"));
                reply.add(c.result);
            } catch (Store.Ex e) {
                reply = error(e.type, e.getMessage());
            } catch (Exception e) {
                reply = error("server", e.toString());
            }
            X rsp = new X("response").add(reply);
            byte[] xml = rsp.toString().getBytes(StandardCharsets.UTF_8);
            boolean out = c != null && c.output != null && reply.attrs.get("type") == null;
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.getResponseHeaders().set("X-Xml-Length", String.valueOf(xml.length));
            if (out) {
                ex.getResponseHeaders().set("X-Content-Type", c.outputType == null ? "application/octet-stream" : c.outputType);
            }
            ex.sendResponseHeaders(200, xml.length + (out ? c.output.length : 0));
            OutputStream os = ex.getResponseBody();
            os.write(xml);
            if (out) {
                os.write(c.output);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static X error(String type, String message) {
        X r = new X("reply").attr("type", "error");
        r.add("error", type);
        r.add("message", message == null ? type : message);
        return r;
    }

    /** Runs one service for a session id; also used by service.execute. */
    Call call(String name, String sid, X args, byte[] input, String inputType) throws Exception {
        synchronized (_store) {
            Store.Session s = sid == null ? null : _store.sessions.get(sid);
            if (s == null && !NO_SESSION.contains(name)) {
                throw new Store.Ex("session-invalid", "session '" + sid + "' is not valid");
            }
            return call(s, name, args, input, inputType);
        }
    }

    /** Runs one service as a session that may since have ended (also the steps of background services). */
    Call call(Store.Session s, String name, X args, byte[] input, String inputType) throws Exception {
        synchronized (_store) {
            Service h = _services.get(name);
            if (h == null) {
                throw new Store.Ex("server", "service '" + name + "' is not known to the server stand-in");
            }
            Call c = new Call(this, name, s, args, input, inputType);
            h.execute(c);
            if (c.changed && _save) {
                _store.save();
            }
            return c;
        }
    }

    boolean has(String service) {
        return _services.containsKey(service);
    }

    String newSessionId() {
        return Long.toHexString(System.nanoTime()) + "-" + (++_sessions);
    }

    public static void main(String[] a) throws Exception {
        Map<String, String> o = new HashMap<>();
        for (int i = 0; i + 1 < a.length; i += 2) {
            o.put(a[i], a[i + 1]);
        }
        if (!o.containsKey("--users")) {
            System.err.println("usage: standin.StandInServer --port N --users FILE [--data DIR] [--sink-dir DIR]"
                    + " [--keystore FILE --storepass PASS]");
            System.exit(2);
        }
        if (o.containsKey("--sink-dir")) {
            System.setProperty("standin.sink.dir", o.get("--sink-dir"));
        }
        StandInServer s = start(Integer.parseInt(o.getOrDefault("--port", "8085")), Paths.get(o.get("--users")),
                o.containsKey("--data") ? Paths.get(o.get("--data")) : null, true,
                o.containsKey("--keystore") ? Paths.get(o.get("--keystore")) : null, o.get("--storepass"));
        System.out.println("Server stand-in listening on 127.0.0.1:" + s.port()
                + (o.containsKey("--keystore") ? " (https)" : " (http)"));
    }
}
