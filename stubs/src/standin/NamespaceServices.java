// Stand-in for the data-management server (the real server can't be had): collection (namespace)
// services.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Call;
import standin.StandInServer.Service;
import standin.Store.Asset;
import standin.Store.Ns;

final class NamespaceServices {

    static void register(Map<String, Service> m) {
        m.put("asset.namespace.describe", NamespaceServices::describe);
        m.put("asset.namespace.list", NamespaceServices::list);
        m.put("asset.namespace.exists", c -> c.result.add("exists", c.store.namespaces.containsKey(path(c))));
        m.put("asset.namespace.create", NamespaceServices::create);
        m.put("asset.namespace.update", NamespaceServices::update);
        m.put("asset.namespace.description.set", NamespaceServices::update);
        m.put("asset.namespace.rename", NamespaceServices::rename);
        m.put("asset.namespace.move", NamespaceServices::move);
        m.put("asset.namespace.destroy", NamespaceServices::destroy);
        m.put("asset.namespace.count", NamespaceServices::count);
        m.put("asset.namespace.template.metadata.generate", NamespaceServices::templates);
    }

    /** The namespace argument as an absolute path without a trailing '/'. */
    static String path(Call c) throws Store.Ex {
        return norm(c.need("namespace"));
    }

    static String norm(String p) {
        p = p.trim();
        if (!p.startsWith("/")) {
            p = "/" + p;
        }
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    private static void describe(Call c) throws Exception {
        Ns n = c.store.ns(path(c));
        X x = c.result.push("namespace").attr("id", n.id).attr("leaf", c.store.leaf(n.path)).attr("acl", n.acl);
        x.add("path", n.path);
        if (!n.path.equals("/")) {
            x.add("name", n.path.substring(n.path.lastIndexOf('/') + 1));
        }
        x.add("description", n.description);
        x.add("ctime", Store.date(n.ctime));
        x.add("mtime", Store.date(n.mtime));
        Store.User u = c.store.user(n.creator);
        if (u != null) {
            x.add(SystemServices.user(u, "creator"));
        }
        x.add("model", n.model);
        X a = x.push("access");
        for (String p : new String[] { "administer", "rename", "create", "access", "destroy", "create-assets",
                "access-assets", "modify-assets", "destroy-assets", "access-asset-content", "modify-asset-content" }) {
            // A user of the users file holds every right; the root can be neither renamed nor destroyed.
            a.add(p, !(n.path.equals("/") && (p.equals("rename") || p.equals("destroy"))));
        }
    }

    private static void list(Call c) throws Exception {
        Ns n = c.store.ns(path(c));
        X x = c.result.push("namespace").attr("path", n.path);
        for (Ns k : c.store.children(n.path)) {
            x.add("namespace", k.path.substring(k.path.lastIndexOf('/') + 1)).attr("id", k.id)
                    .attr("leaf", c.store.leaf(k.path)).attr("acl", k.acl).attr("model", k.model);
        }
    }

    private static void create(Call c) throws Exception {
        String p = path(c);
        if (c.store.namespaces.containsKey(p)) {
            throw new Store.Ex("server", "namespace '" + p + "' already exists");
        }
        String parent = Store.parent(p);
        c.store.ns(parent);
        Ns n = c.store.createNs(p, c.arg("description"), c.actor());
        n.model = c.arg("model");
        c.store.nsEvent("create", parent, p);
        c.changed();
    }

    private static void update(Call c) throws Exception {
        Ns n = c.store.ns(path(c));
        n.description = c.arg("description");
        n.mtime = System.currentTimeMillis();
        c.store.nsEvent("modify", n.path, null);
        c.changed();
    }

    private static void rename(Call c) throws Exception {
        Ns n = c.store.ns(path(c));
        String name = c.need("name");
        if (n.path.equals("/") || name.contains("/")) {
            throw new Store.Ex("server", "cannot rename '" + n.path + "' to '" + name + "'");
        }
        String to = Store.child(Store.parent(n.path), name);
        String from = n.path;
        relocate(c.store, from, to);
        c.store.nsEvent("rename", from, to);
        c.changed();
    }

    private static void move(Call c) throws Exception {
        List<String> from = new ArrayList<>();
        for (String p : c.argList("namespace")) {
            from.add(c.store.ns(norm(p)).path);
        }
        String to = c.store.ns(norm(c.need("to"))).path;
        for (String p : from) {
            if (Store.isOrIsBelow(to, p) || p.equals("/")) {
                throw new Store.Ex("server", "cannot move '" + p + "' into '" + to + "'");
            }
            String np = Store.child(to, p.substring(p.lastIndexOf('/') + 1));
            if (c.store.namespaces.containsKey(np)) {
                throw new Store.Ex("server", "namespace '" + np + "' already exists");
            }
            relocate(c.store, p, np);
            c.store.nsEvent("destroy", Store.parent(p), p);
            c.store.nsEvent("create", to, np);
        }
        c.changed();
    }

    /** Gives a namespace, its descendants and their assets a new path. */
    private static void relocate(Store s, String from, String to) throws Store.Ex {
        if (s.namespaces.containsKey(to)) {
            throw new Store.Ex("server", "namespace '" + to + "' already exists");
        }
        List<Ns> moved = new ArrayList<>();
        for (Ns n : s.namespaces.values()) {
            if (Store.isOrIsBelow(n.path, from)) {
                moved.add(n);
            }
        }
        for (Ns n : moved) {
            s.namespaces.remove(n.path);
            n.path = to + n.path.substring(from.length());
            n.mtime = System.currentTimeMillis();
            s.namespaces.put(n.path, n);
        }
        for (Asset a : s.assets.values()) {
            if (Store.isOrIsBelow(a.namespace, from)) {
                a.namespace = to + a.namespace.substring(from.length());
                a.stime = s.nextStime();
            }
        }
    }

    private static void destroy(Call c) throws Exception {
        Ns n = c.store.ns(path(c));
        if (n.path.equals("/")) {
            throw new Store.Ex("server", "the root namespace cannot be destroyed");
        }
        c.store.namespaces.values().removeIf(k -> Store.isOrIsBelow(k.path, n.path));
        c.store.assets.values().removeIf(a -> Store.isOrIsBelow(a.namespace, n.path));
        c.store.nsEvent("destroy", Store.parent(n.path), n.path);
        c.changed();
    }

    /** count: the given namespaces and those below them, acount: assets in them all. */
    private static void count(Call c) throws Exception {
        long count = 0, acount = 0;
        for (String p : c.argList("namespace")) {
            String top = c.store.ns(norm(p)).path;
            for (Ns n : c.store.namespaces.values()) {
                if (Store.isOrIsBelow(n.path, top)) {
                    count++;
                }
            }
            for (Asset a : c.store.assets.values()) {
                if (Store.isOrIsBelow(a.namespace, top)) {
                    acount++;
                }
            }
        }
        c.result.add("count", count);
        if (c.bool("acount", false)) {
            c.result.add("acount", acount);
        }
    }

    /**
     * The metadata templates that apply in a namespace: its own (scope all or self) and those of its
     * ancestors (scope all or descendants), with the document type definitions.
     */
    static List<X> applicable(Store s, String path) {
        List<X> r = new ArrayList<>();
        for (Ns n : s.namespaces.values()) {
            if (!Store.isOrIsBelow(path, n.path)) {
                continue;
            }
            for (X t : n.templates) {
                String scope = t.value("scope") == null ? "all" : t.value("scope");
                boolean self = n.path.equals(path);
                if (scope.equals("all") || (self && scope.equals("self")) || (!self && scope.equals("descendants"))) {
                    r.removeIf(o -> o.attrs.get("type").equals(t.attrs.get("type")));
                    r.add(t);
                }
            }
        }
        return r;
    }

    private static void templates(Call c) throws Exception {
        Ns n = c.store.ns(path(c));
        X ts = c.result.push("templates");
        X settings = new X("settings");
        for (X t : applicable(c.store, n.path)) {
            String type = t.attrs.get("type");
            X m = ts.push("metadata").attr("type", type).attr("requirement", t.attrs.getOrDefault("requirement", "optional"));
            X dt = c.store.docTypes.get(type);
            m.add(dt == null || dt.child("definition") == null ? new X("definition") : dt.child("definition").copy());
            X sm = settings.push("metadata").attr("type", type);
            sm.add("scope", t.value("scope") == null ? "all" : t.value("scope"));
        }
        ts.add(settings);
    }
}
