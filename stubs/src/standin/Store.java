// Stand-in for the data-management server (the real server can't be had): its state.
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

/**
 * Namespaces, assets, document types, users, sessions and queued events, in memory. With a data
 * folder, namespaces.xml, assets.xml and doc-types.xml are read at start and written after each
 * change. Callers synchronize on the store.
 */
final class Store {

    static final class User {
        long id;
        String domain, user, password, name, email;

        String actor() {
            return domain + ":" + user;
        }
    }

    static final class Ns {
        long id;
        String path, description, creator, model;
        boolean acl;
        long ctime, mtime;
        /** metadata elements: @type, @requirement, scope. */
        final List<X> templates = new ArrayList<>();
    }

    static final class Asset {
        long id, ctime, mtime, stime;
        int version = 1;
        String name, namespace, type, description, creator, modifier, ctype;
        byte[] content;
        long ccsum;
        X meta = new X("meta");
        String lockedBy;
        /** When the lock lapses unless renewed (ms). */
        long lockUntil;
    }

    static final class Session {
        final String id;
        final User user;
        /** Queued events, null until subscribed. */
        List<X> events;

        Session(String id, User user) {
            this.id = id;
            this.user = user;
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final TreeMap<String, Ns> namespaces = new TreeMap<>();
    final TreeMap<Long, Asset> assets = new TreeMap<>();
    final Map<String, X> docTypes = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Path data;
    private long _nextNs = 1, _nextAsset = 1, _stime = 1;

    Store(Path users, Path data) throws Exception {
        this.data = data;
        long uid = 1;
        for (String l : Files.readAllLines(users, StandardCharsets.UTF_8)) {
            String[] p = l.trim().split(":", 3);
            if (l.isBlank() || l.trim().startsWith("#") || p.length < 3) {
                continue;
            }
            User u = new User();
            u.id = uid++;
            u.domain = p[0];
            u.user = p[1];
            u.password = p[2];
            this.users.put(u.actor(), u);
        }
        if (data != null) {
            load();
        }
        if (!namespaces.containsKey("/")) {
            createNs("/", null, null);
        }
    }

    static String date(long t) {
        return new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date(t));
    }

    static String parent(String path) {
        int i = path.lastIndexOf('/');
        return i <= 0 ? "/" : path.substring(0, i);
    }

    static String child(String parent, String name) {
        return parent.equals("/") ? "/" + name : parent + "/" + name;
    }

    static boolean isOrIsBelow(String path, String top) {
        return top.equals("/") || path.equals(top) || path.startsWith(top + "/");
    }

    long nextStime() {
        return ++_stime;
    }

    Ns ns(String path) throws Ex {
        Ns n = path == null ? null : namespaces.get(path);
        if (n == null) {
            throw new Ex("server", "arc.mf.modules.asset.Namespace$ExNotFound: namespace '" + path + "' does not exist");
        }
        return n;
    }

    Asset asset(String id) throws Ex {
        Asset a = null;
        if (id != null && id.startsWith("path=")) {
            String p = id.substring(5);
            String ns = parent(p), name = p.substring(p.lastIndexOf('/') + 1);
            for (Asset b : assets.values()) {
                if (b.namespace.equals(ns) && name.equals(b.name)) {
                    a = b;
                }
            }
        } else if (id != null) {
            try {
                a = assets.get(Long.parseLong(id.substring(id.lastIndexOf('.') + 1).trim()));
            } catch (NumberFormatException e) {
                a = null;
            }
        }
        if (a == null) {
            throw new Ex("server", "arc.mf.modules.asset.Asset$ExNotFound: asset '" + id + "' does not exist");
        }
        return a;
    }

    Ns createNs(String path, String description, String creator) {
        Ns n = new Ns();
        n.id = _nextNs++;
        n.path = path;
        n.description = description;
        n.creator = creator;
        n.ctime = n.mtime = System.currentTimeMillis();
        namespaces.put(path, n);
        return n;
    }

    Asset newAsset(String ns, String creator) {
        Asset a = new Asset();
        a.id = _nextAsset++;
        a.namespace = ns;
        a.creator = a.modifier = creator;
        a.ctime = a.mtime = System.currentTimeMillis();
        a.stime = nextStime();
        assets.put(a.id, a);
        return a;
    }

    void setContent(Asset a, byte[] b, String ctype) {
        a.content = b;
        a.ctype = ctype;
        CRC32 c = new CRC32();
        c.update(b);
        a.ccsum = c.getValue();
    }

    boolean leaf(String path) {
        return children(path).isEmpty();
    }

    List<Ns> children(String path) {
        List<Ns> r = new ArrayList<>();
        for (Ns n : namespaces.values()) {
            if (!n.path.equals("/") && parent(n.path).equals(path)) {
                r.add(n);
            }
        }
        return r;
    }

    /** Queues a namespace event for every subscribed session. */
    void nsEvent(String action, String object, String child) {
        X e = new X("event").attr("type", "namespace");
        X o = e.add("object", object);
        o.attr("leaf", namespaces.containsKey(object) && leaf(object));
        o.attr("acl", namespaces.containsKey(object) && namespaces.get(object).acl);
        e.add("child", child);
        e.add("action", action);
        for (Session s : sessions.values()) {
            if (s.events != null) {
                s.events.add(e);
            }
        }
    }

    User user(String actor) {
        return actor == null ? null : users.get(actor);
    }

    // ---- persistence ---------------------------------------------------------------------------

    private X read(String file) throws Exception {
        Path p = data.resolve(file);
        return Files.exists(p) ? X.parse(Files.readAllBytes(p)) : null;
    }

    private void load() throws Exception {
        X d = read("doc-types.xml");
        if (d != null) {
            for (X t : d.all("type")) {
                docTypes.put(t.attrs.get("name"), t);
            }
        }
        d = read("namespaces.xml");
        if (d != null) {
            for (X e : d.all("namespace")) {
                Ns n = new Ns();
                n.path = e.attrs.get("path");
                n.id = Long.parseLong(e.attrs.get("id"));
                n.acl = e.bool("@acl", false);
                n.description = e.value("description");
                n.creator = e.value("creator");
                n.model = e.value("model");
                n.ctime = time(e.value("@ctime"));
                n.mtime = time(e.value("@mtime"));
                for (X t : e.all("template")) {
                    n.templates.addAll(t.all("metadata"));
                }
                namespaces.put(n.path, n);
                _nextNs = Math.max(_nextNs, n.id + 1);
            }
        }
        d = read("assets.xml");
        if (d != null) {
            for (X e : d.all("asset")) {
                Asset a = new Asset();
                a.id = Long.parseLong(e.attrs.get("id"));
                a.version = Integer.parseInt(e.attrs.getOrDefault("version", "1"));
                a.namespace = e.attrs.get("namespace");
                a.name = e.attrs.get("name");
                a.type = e.attrs.get("type");
                a.ctime = time(e.attrs.get("ctime"));
                a.mtime = time(e.attrs.get("mtime"));
                a.creator = e.attrs.get("creator");
                a.modifier = e.attrs.getOrDefault("modifier", a.creator);
                a.description = e.value("description");
                X c = e.child("content");
                if (c != null) {
                    String t = c.text == null ? "" : c.text;
                    setContent(a, "base64".equals(c.attrs.get("encoding")) ? Base64.getDecoder().decode(t.trim())
                            : t.getBytes(StandardCharsets.UTF_8), c.attrs.getOrDefault("type", a.type));
                }
                if (e.child("meta") != null) {
                    a.meta = e.child("meta");
                }
                a.stime = nextStime();
                assets.put(a.id, a);
                _nextAsset = Math.max(_nextAsset, a.id + 1);
            }
        }
    }

    private static long time(String v) {
        return v == null ? System.currentTimeMillis() : Long.parseLong(v);
    }

    /** Writes the state to the data folder, if there is one. */
    void save() throws Exception {
        if (data == null) {
            return;
        }
        X ns = new X("namespaces");
        for (Ns n : namespaces.values()) {
            X e = ns.push("namespace").attr("id", n.id).attr("path", n.path).attr("acl", n.acl).attr("ctime", n.ctime)
                    .attr("mtime", n.mtime);
            e.add("description", n.description);
            e.add("creator", n.creator);
            e.add("model", n.model);
            if (!n.templates.isEmpty()) {
                e.push("template").children.addAll(n.templates);
            }
        }
        X as = new X("assets");
        for (Asset a : assets.values()) {
            X e = as.push("asset").attr("id", a.id).attr("version", a.version).attr("namespace", a.namespace)
                    .attr("name", a.name).attr("type", a.type).attr("ctime", a.ctime).attr("mtime", a.mtime)
                    .attr("creator", a.creator).attr("modifier", a.modifier);
            e.add("description", a.description);
            if (a.content != null) {
                boolean text = a.ctype != null && a.ctype.startsWith("text/");
                e.add("content", text ? new String(a.content, StandardCharsets.UTF_8)
                        : Base64.getEncoder().encodeToString(a.content)).attr("type", a.ctype)
                        .attr("encoding", text ? null : "base64");
            }
            e.add(a.meta);
        }
        X ts = new X("types");
        ts.children.addAll(docTypes.values());
        Files.createDirectories(data);
        Files.writeString(data.resolve("namespaces.xml"), ns + "\n");
        Files.writeString(data.resolve("assets.xml"), as + "\n");
        Files.writeString(data.resolve("doc-types.xml"), ts + "\n");
    }

    /** A service error: TYPE and message of the error reply. */
    static final class Ex extends Exception {
        final String type;

        Ex(String type, String message) {
            super(message);
            this.type = type;
        }
    }
}
