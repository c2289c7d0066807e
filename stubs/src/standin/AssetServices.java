// Stand-in for the data-management server (the real server can't be had): asset services.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLConnection;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.StandInServer.Call;
import standin.StandInServer.Service;
import standin.Store.Asset;

final class AssetServices {

    static void register(Map<String, Service> m) {
        m.put("asset.get", AssetServices::get);
        m.put("asset.lock", AssetServices::lock);
        m.put("asset.session.relock", AssetServices::lock);
        m.put("asset.session.unlock", c -> {
            // A destroyed asset has no lock left to release.
            for (String id : c.argList("id")) {
                Asset a = c.store.assets.get(Long.parseLong(id.trim()));
                if (a != null && c.session.id.equals(a.lockedBy)) {
                    a.lockedBy = null;
                }
            }
        });
        m.put("asset.create", AssetServices::create);
        m.put("asset.set", AssetServices::set);
        m.put("asset.destroy", AssetServices::destroy);
        m.put("asset.move", AssetServices::move);
        m.put("asset.exists", c -> {
            for (String id : c.argList("id")) {
                boolean e;
                try {
                    c.store.asset(id);
                    e = true;
                } catch (Store.Ex x) {
                    e = false;
                }
                c.result.add("exists", e).attr("id", id);
            }
        });
        m.put("asset.server.time", c -> {
            for (String id : c.argList("id")) {
                Asset a = c.store.assets.get(Long.parseLong(id.trim()));
                if (a != null) {
                    c.result.add("stime", a.stime).attr("id", a.id);
                }
            }
        });
        m.put("asset.icon.get", AssetServices::icon);
        m.put("asset.content.get", AssetServices::contentGet);
        m.put("asset.content.size", AssetServices::contentSize);
        m.put("asset.content.status", c -> {
            // Content is kept in the stand-in's own store, so it is always online.
            Asset a = c.store.asset(c.need("id"));
            c.result.push("asset").attr("id", a.id).add("state", a.content == null ? "no content" : "online");
        });
        m.put("asset.values.get", AssetServices::valuesGet);
    }

    /** The asset element of asset.get, from the asset's state. */
    static X describe(Store s, Asset a) {
        X x = new X("asset").attr("id", a.id).attr("version", a.version).attr("collection", false);
        x.add("stime", a.stime);
        x.add("namespace", a.namespace);
        x.add("name", a.name);
        x.add("description", a.description);
        x.add("type", a.type);
        x.add("ctime", Store.date(a.ctime)).attr("millisec", a.ctime);
        x.add("mtime", Store.date(a.mtime)).attr("millisec", a.mtime);
        Store.User u = s.user(a.creator);
        if (u != null) {
            x.add(SystemServices.user(u, "creator"));
        }
        u = s.user(a.modifier);
        if (u != null) {
            x.add(SystemServices.user(u, "modifier"));
        }
        X acc = x.push("access");
        for (String p : new String[] { "access", "modify", "destroy", "access-content", "modify-content" }) {
            acc.add(p, true);
        }
        x.add(a.meta.copy());
        if (a.content != null) {
            X c = x.push("content").attr("id", a.version);
            c.add("type", a.ctype).attr("ext", ext(a.name));
            c.add("ctime", Store.date(a.mtime));
            c.add("size", a.content.length);
            c.add("csum", Long.toHexString(a.ccsum).toUpperCase()).attr("base", 16);
            c.add("store", "db");
            c.add("state", "online");
        }
        return x;
    }

    static String ext(String name) {
        int i = name == null ? -1 : name.lastIndexOf('.');
        return i < 0 ? null : name.substring(i + 1);
    }

    /** MIME type from the name, as uploads get it; else the given type. */
    static String mime(String name, String given) {
        String t = name == null ? null : URLConnection.guessContentTypeFromName(name);
        if (t == null && "md".equals(ext(name))) {
            t = "text/markdown";
        }
        return t != null ? t : given == null || given.isEmpty() ? "application/octet-stream" : given;
    }

    private static void get(Call c) throws Exception {
        Asset a = c.store.asset(c.need("id"));
        X lock = c.args.child("lock");
        if (lock != null && lock.bool(".", false)) {
            lock(c, a, lock.attrs.get("timeout"));
        }
        X x = describe(c.store, a);
        if (a.lockedBy != null && a.lockedBy.equals(c.session.id) && lock != null) {
            x.add("lock", a.id + ":" + c.session.id).attr("type", lock.attrs.getOrDefault("type", "transient"))
                    .attr("timeout", lock.attrs.get("timeout"));
        }
        if ("template".equals(c.arg("format"))) {
            // The metadata the collection's templates call for, with the asset's other documents.
            X meta = new X("meta");
            for (X t : NamespaceServices.applicable(c.store, a.namespace)) {
                meta.add(template(c.store, t.attrs.get("type"), t.attrs.getOrDefault("requirement", "optional")));
            }
            for (X d : a.meta.children) {
                if (meta.element("metadata[@type='" + d.name + "']") == null) {
                    meta.add(template(c.store, d.name, "optional"));
                }
            }
            for (X m : meta.children) {
                withValues(m.child("definition"), a.meta.child(m.attrs.get("type")));
            }
            x.children.removeIf(k -> k.name.equals("meta"));
            x.add(meta);
        }
        if (c.bool("content-as-xml", false) && a.content != null) {
            X ce = x.child("content");
            try {
                ce.push("xml").add(X.parse(a.content));
            } catch (Exception e) {
                // Content that is not XML is left out.
            }
        }
        c.result.add(x);
    }

    /** The asset's values of a document become the defaults of its definition (copied). */
    private static void withValues(X defn, X doc) {
        if (defn == null || doc == null) {
            return;
        }
        for (X e : defn.children) {
            String n = e.attrs.get("name");
            String v = e.name.equals("attribute") ? doc.attrs.get(n) : doc.value(n);
            if (e.name.equals("element") && doc.child(n) != null && e.child("element") != null) {
                withValues(e, doc.child(n));
            } else if (v != null && (e.name.equals("element") || e.name.equals("attribute"))) {
                e.children.removeIf(k -> k.name.equals("value"));
                e.add("value", v).attr("as", "default");
            }
        }
    }

    private static X template(Store s, String type, String requirement) {
        X m = new X("metadata").attr("type", type).attr("requirement", requirement);
        X dt = s.docTypes.get(type);
        if (dt != null) {
            m.add("description", dt.value("description"));
            m.add(dt.child("definition") == null ? null : dt.child("definition").copy());
        }
        return m;
    }

    private static void lock(Call c) throws Exception {
        for (String id : c.argList("id")) {
            lock(c, c.store.asset(id), c.arg("timeout"));
        }
    }

    /** Refuses an asset whose lock another live session holds and has not let lapse. */
    static void notLockedByOther(Call c, Asset a) throws Store.Ex {
        if (a.lockedBy != null && !a.lockedBy.equals(c.session.id) && c.store.sessions.containsKey(a.lockedBy)
                && a.lockUntil > System.currentTimeMillis()) {
            throw new Store.Ex("server", "asset " + a.id + " is locked by another session");
        }
    }

    /** Takes or renews the session's lock for timeout seconds (60 if not given). */
    private static void lock(Call c, Asset a, String timeout) throws Store.Ex {
        notLockedByOther(c, a);
        a.lockedBy = c.session.id;
        a.lockUntil = System.currentTimeMillis() + 1000L * (timeout == null ? 60 : Long.parseLong(timeout.trim()));
    }

    /** Documents of the meta argument, replacing those of the same type (or all of them). */
    private static void setMeta(Asset a, X meta, boolean replaceAll) {
        if (replaceAll) {
            a.meta = new X("meta");
        }
        if (meta == null) {
            return;
        }
        for (X d : meta.children) {
            a.meta.children.removeIf(o -> o.name.equals(d.name));
            a.meta.add(d.copy());
        }
    }

    static void membersChanged(Store s, String ns) {
        s.nsEvent("members", ns, null);
    }

    private static void create(Call c) throws Exception {
        String ns = c.store.ns(NamespaceServices.path(c)).path;
        String name = c.arg("name");
        if (name != null) {
            for (Asset b : c.store.assets.values()) {
                if (b.namespace.equals(ns) && name.equals(b.name)) {
                    throw new Store.Ex("server", "an asset named '" + name + "' already exists in '" + ns + "'");
                }
            }
        }
        Asset a = c.store.newAsset(ns, c.actor());
        a.name = name;
        a.description = c.arg("description");
        a.type = c.arg("type");
        setMeta(a, c.args.child("meta"), false);
        if (c.input != null) {
            String t = mime(name, c.inputType);
            c.store.setContent(a, c.input, t);
            if (a.type == null) {
                a.type = t;
            }
        }
        c.result.add("id", a.id).attr("version", a.version);
        membersChanged(c.store, ns);
        c.changed();
    }

    private static void set(Call c) throws Exception {
        Asset a = c.store.asset(c.need("id"));
        if (c.arg("name") != null) {
            a.name = c.arg("name");
        }
        if (c.args.child("description") != null) {
            a.description = c.arg("description");
        }
        if (c.arg("type") != null) {
            a.type = c.arg("type");
        }
        setMeta(a, c.args.child("meta"), c.bool("replace-all-meta", false));
        if (c.input != null) {
            c.store.setContent(a, c.input, mime(a.name, c.inputType));
        }
        a.version++;
        a.mtime = System.currentTimeMillis();
        a.modifier = c.actor();
        a.stime = c.store.nextStime();
        c.result.add("version", a.version).attr("changed-or-created", true);
        // Only what the asset list shows (name, type, content) is a change in the collection's
        // members; a shown asset follows other changes through asset.server.time.
        if (c.arg("name") != null || c.arg("type") != null || c.input != null) {
            membersChanged(c.store, a.namespace);
        }
        c.changed();
    }

    private static void destroy(Call c) throws Exception {
        for (String id : c.argList("id")) {
            Asset a = c.store.asset(id);
            notLockedByOther(c, a);
            c.store.assets.remove(a.id);
            membersChanged(c.store, a.namespace);
        }
        c.changed();
    }

    /** With :namespace, into that collection; with :name, a rename. */
    private static void move(Call c) throws Exception {
        String to = c.arg("namespace") == null ? null : c.store.ns(NamespaceServices.path(c)).path;
        for (String id : c.argList("id")) {
            Asset a = c.store.asset(id);
            String from = a.namespace;
            if (to != null) {
                a.namespace = to;
            }
            if (c.arg("name") != null) {
                a.name = c.arg("name");
            }
            a.stime = c.store.nextStime();
            membersChanged(c.store, from);
            if (to != null && !to.equals(from)) {
                membersChanged(c.store, to);
            }
        }
        c.changed();
    }

    /** A square PNG of the asked size, coloured from the asset's MIME type. */
    private static void icon(Call c) throws Exception {
        Asset a = c.store.asset(c.need("id"));
        int size = (int) Math.max(1, Math.min(512, c.lng("size", 22)));
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        String t = a.type == null ? "" : a.type;
        g.setColor(Color.getHSBColor((t.hashCode() & 0xff) / 255f, 0.5f, 0.85f));
        g.fillRoundRect(1, 1, size - 2, size - 2, size / 4, size / 4);
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        c.output = b.toByteArray();
        c.outputType = "image/png";
        c.result.add("icon", a.id).attr("size", size);
    }

    private static void contentGet(Call c) throws Exception {
        Asset a = c.store.asset(c.need("id"));
        if (a.content == null) {
            throw new Store.Ex("server", "asset " + a.id + " has no content");
        }
        c.output = a.content;
        c.outputType = a.ctype;
        c.result.add("id", a.id).attr("version", a.version);
    }

    private static void contentSize(Call c) throws Exception {
        long total = 0;
        for (String id : c.argList("id")) {
            Asset a = c.store.asset(id);
            long n = a.content == null ? 0 : a.content.length;
            total += n;
            if (!"total".equals(c.arg("display"))) {
                c.result.add("size", n).attr("id", a.id);
            }
        }
        c.result.add("total", total);
    }

    /** One asset element per id, with the values of each xpath (see QueryServices.values). */
    private static void valuesGet(Call c) throws Exception {
        for (String id : c.argList("id")) {
            Asset a = c.store.asset(id);
            c.result.add(QueryServices.values(describe(c.store, a), c.args.all("xpath"), false));
        }
    }
}
