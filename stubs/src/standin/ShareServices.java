// Stand-in for the data-management server (the real server can't be had): identity tokens and the
// share links that use them.
package standin;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;

import standin.StandInServer.Call;
import standin.StandInServer.Service;

/**
 * secure.identity.token.create makes a token that runs one service (its :service element) as the
 * caller, until :to (if given) and at most :use-count times (if given). The link
 * GET /share?_token=T[&filename=F] runs the token's service and answers with its output; a token
 * that is unknown, expired or used up is refused (403).
 */
final class ShareServices {

    /**
     * create stores a Token in the shared TOKENS map under a random alphanumeric key. The key's
     * length lies between min-token-length and max-token-length, both 20 by default. create also
     * adds the /share HTTP context once per server, tracked through SERVING. share parses the
     * query string and checks expiry and remaining uses while holding the store's lock; a use
     * count of -1 means unlimited, and only positive counts are decremented. It runs the token's
     * service in a temporary session that is always removed afterwards. It answers 403 with a
     * plain-text reason, or 200 with the service output and an optional attachment filename.
     */
    private static final class Token {
        StandInServer server;
        Store store;
        Store.User user;
        X service;
        long expiry = -1;
        long uses = -1;
    }

    private static final Map<String, Token> TOKENS = new ConcurrentHashMap<>();
    private static final Set<StandInServer> SERVING = ConcurrentHashMap.newKeySet();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    static void register(Map<String, Service> m) {
        m.put("secure.identity.token.create", ShareServices::create);
        // The asset menu (Download, Share, ...) first asks which services apply to the asset: the
        // stand-in has none to offer, so the list is empty.
        m.putIfAbsent("asset.service.describe", c -> c.store.asset(c.need("id")));
    }

    private static void create(Call c) throws Exception {
        Token t = new Token();
        t.server = c.server;
        t.store = c.store;
        t.user = c.session.user;
        t.service = c.args.child("service");
        if (t.service == null || t.service.attrs.get("name") == null) {
            throw new Store.Ex("server", c.service + ": missing argument 'service'");
        }
        if (c.arg("to") != null) {
            t.expiry = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH).parse(c.arg("to")).getTime();
        }
        t.uses = c.lng("use-count", -1);
        long min = c.lng("min-token-length", 20), max = Math.max(min, c.lng("max-token-length", Math.max(min, 20)));
        StringBuilder sb = new StringBuilder();
        for (long i = min + (max > min ? RANDOM.nextInt((int) (max - min + 1)) : 0); i > 0; i--) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        TOKENS.put(sb.toString(), t);
        if (SERVING.add(c.server)) {
            c.server.http().createContext("/share", ShareServices::share);
        }
        c.result.add("token", sb.toString()).attr("actor", t.user.actor());
    }

    private static void share(HttpExchange ex) {
        try (ex) {
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String kv : raw == null ? new String[0] : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
            Token t = q.get("_token") == null ? null : TOKENS.get(q.get("_token"));
            Call r = null;
            String refused = null;
            if (t == null) {
                refused = "the token is not valid";
            } else {
                Store store = t.store;
                synchronized (store) {
                    if (t.expiry != -1 && System.currentTimeMillis() > t.expiry) {
                        refused = "the token has expired";
                    } else if (t.uses == 0) {
                        refused = "the token has been used up";
                    } else {
                        if (t.uses > 0) {
                            t.uses--;
                        }
                        Store.Session s = new Store.Session(t.server.newSessionId(), t.user);
                        store.sessions.put(s.id, s);
                        X args = new X("args");
                        args.children.addAll(t.service.copy().children);
                        try {
                            r = t.server.call(t.service.attrs.get("name"), s.id, args, null, null);
                        } catch (Store.Ex e) {
                            refused = e.getMessage();
                        } finally {
                            store.sessions.remove(s.id);
                        }
                    }
                }
            }
            if (refused != null || r.output == null) {
                byte[] b = ((refused != null ? refused : "nothing to share") + "\n").getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                ex.sendResponseHeaders(403, b.length);
                ex.getResponseBody().write(b);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", r.outputType == null ? "application/octet-stream" : r.outputType);
            if (q.get("filename") != null) {
                ex.getResponseHeaders().set("Content-Disposition",
                        "attachment; filename=\"" + q.get("filename").replace("\"", "") + "\"");
            }
            ex.sendResponseHeaders(200, r.output.length);
            OutputStream os = ex.getResponseBody();
            os.write(r.output);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
