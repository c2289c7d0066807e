// Stand-in for the data-management server (the real server can't be had): asset queries, text
// suggestions and metadata document types.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import standin.StandInServer.Call;
import standin.StandInServer.Service;
import standin.Store.Asset;

/**
 * Registers the asset.query, suggestion, document-type and template-merge handlers, which all
 * answer from the in-memory Store. match and-s every parsed where clause into one predicate and
 * tests each asset through a Subject built from its describe output. It then sorts by the sort key
 * if one is given and, unless nulls is "include", drops assets that lack that key. query looks up
 * the action in the shared ACTIONS map, defaulting to get-id, and hands it the matched list. page,
 * distinct and suggest slice their results by a 1-based idx and a size, where a negative size
 * means no limit; page and distinct then append a cursor element.
 */
final class QueryServices {

    /**
     * An asset.query action over the matched assets (in order, before paging). A family adds its
     * own actions (e.g. "pipe") to {@link #ACTIONS}.
     */
    interface Action {
        void execute(Call c, List<Asset> matched) throws Exception;
    }

    static final Map<String, Action> ACTIONS = new ConcurrentHashMap<>();

    static {
        ACTIONS.put("get-id", (c, ms) -> page(c, ms, a -> new X("id", a.id).attr("version", a.version)));
        ACTIONS.put("get-values", (c, ms) -> page(c, ms, a -> values(AssetServices.describe(c.store, a), c.args.all("xpath"), false)));
        ACTIONS.put("get-value", (c, ms) -> page(c, ms, a -> values(AssetServices.describe(c.store, a), c.args.all("xpath"), true)));
        ACTIONS.put("get-meta", (c, ms) -> page(c, ms, a -> {
            X d = AssetServices.describe(c.store, a);
            d.children.removeIf(k -> k.name.equals("content") || k.name.equals("access"));
            return d;
        }));
        ACTIONS.put("count", (c, ms) -> c.result.add("value", ms.size()));
        ACTIONS.put("sum", (c, ms) -> aggregate(c, ms, "sum"));
        ACTIONS.put("max", (c, ms) -> aggregate(c, ms, "max"));
        ACTIONS.put("get-distinct-values", QueryServices::distinct);
    }

    static void register(Map<String, Service> m) {
        m.put("asset.query", QueryServices::query);
        m.put("asset.text.query.suggest", QueryServices::suggest);
        m.put("asset.doc.type.describe", QueryServices::docType);
        m.put("asset.doc.xml.template.merge", QueryServices::templateMerge);
    }

    /** An asset as a query subject: its asset.get description and its texts. */
    static Query.Subject subject(Store s, Asset a) {
        X d = AssetServices.describe(s, a);
        return new Query.Subject() {
            public long id() {
                return a.id;
            }

            public String namespace() {
                return a.namespace;
            }

            public List<String> values(String path) {
                return d.values(path);
            }

            public boolean exists(String path) {
                return !d.select(path).isEmpty();
            }

            public String text(String field) {
                StringBuilder sb = new StringBuilder();
                if (field.equals("mtext") || field.equals("atext") || field.equals("text")) {
                    a.meta.text(sb);
                }
                if (field.equals("ntext") || field.equals("atext") || field.equals("text")) {
                    sb.append(a.name == null ? "" : a.name).append(' ');
                }
                if (field.equals("dtext") || field.equals("atext") || field.equals("text")) {
                    sb.append(a.description == null ? "" : a.description).append(' ');
                }
                if ((field.equals("ctext") || field.equals("text")) && a.ctype != null
                        && (a.ctype.startsWith("text/") || a.ctype.endsWith("xml") || a.ctype.endsWith("json"))) {
                    sb.append(Query.utf8(a.content));
                }
                return sb.toString();
            }
        };
    }

    /** The assets that match the where clauses (all of them, and-ed), sorted as asked. */
    static List<Asset> match(Call c) throws Exception {
        Predicate<Query.Subject> p = s -> true;
        for (String w : c.argList("where")) {
            p = p.and(Query.parse(w));
        }
        List<Asset> r = new ArrayList<>();
        for (Asset a : c.store.assets.values()) {
            if (p.test(subject(c.store, a))) {
                r.add(a);
            }
        }
        X sort = c.args.child("sort");
        if (sort != null && sort.value("key") != null) {
            String key = sort.value("key");
            Comparator<Asset> cmp = (a, b) -> {
                String va = AssetServices.describe(c.store, a).value(key), vb = AssetServices.describe(c.store, b).value(key);
                if (va == null || vb == null) {
                    return va == null ? (vb == null ? 0 : 1) : -1;
                }
                return Query.compare(va, vb, true);
            };
            if ("desc".equals(sort.value("order"))) {
                cmp = cmp.reversed();
            }
            r.sort(cmp);
            if (!"include".equals(sort.value("nulls"))) {
                r.removeIf(a -> AssetServices.describe(c.store, a).value(key) == null);
            }
        }
        return r;
    }

    private static void query(Call c) throws Exception {
        String action = c.arg("action") == null ? "get-id" : c.arg("action");
        Action a = ACTIONS.get(action);
        if (a == null) {
            throw new Store.Ex("server", "asset.query: the server stand-in has no action '" + action + "'");
        }
        a.execute(c, match(c));
    }

    interface Member {
        X of(Asset a) throws Exception;
    }

    /** One element per asset of the page :idx (from 1) :size, then the cursor. */
    static void page(Call c, List<Asset> ms, Member m) throws Exception {
        long idx = Math.max(1, c.lng("idx", 1));
        long size = c.size();
        long from = Math.min(idx - 1, ms.size()), to = Math.min(ms.size(), size < 0 ? Long.MAX_VALUE : from + size);
        for (Asset a : ms.subList((int) from, (int) to)) {
            c.result.add(m.of(a));
        }
        cursor(c, idx, to - from, ms.size());
    }

    static void cursor(Call c, long idx, long count, long total) {
        X cur = c.result.push("cursor");
        cur.add("count", count);
        cur.add("from", Math.min(idx, total));
        cur.add("to", idx + count - 1);
        if (idx > 1) {
            cur.add("prev", Math.max(1, idx - Math.max(count, 1)));
        }
        if (idx + count - 1 < total) {
            cur.add("next", idx + count);
        }
        cur.add("total", total).attr("complete", true);
        cur.add("remaining", Math.max(0, total - (idx + count - 1)));
    }

    /** The path of an xpath argument: plain, or entity('e').xvalue('path'). */
    private static String path(String xp) {
        int i = xp.indexOf(".xvalue('");
        return i >= 0 ? xp.substring(i + 9, xp.lastIndexOf("')")) : xp.trim();
    }

    /**
     * The asset element of get-values: for each xpath argument, its values as elements named by
     * @ename, or "value" elements with @key (@ekey). A plain name that selects no element is read
     * as the asset's attribute (e.g. "id", "version").
     */
    static X values(X asset, List<X> xpaths, boolean first) {
        X r = new X("asset").attr("id", asset.attrs.get("id")).attr("version", asset.attrs.get("version"));
        for (X xp : xpaths) {
            String p = path(xp.text == null ? "" : xp.text);
            List<String> vs = asset.values(p);
            if (vs.isEmpty() && p.matches("[\\w-]+")) {
                vs = asset.values("@" + p);
            }
            for (String v : first && vs.size() > 1 ? vs.subList(0, 1) : vs) {
                String en = xp.attrs.get("ename");
                r.add(en != null ? new X(en, v) : new X("value", v).attr("key", xp.attrs.get("ekey")));
            }
        }
        return r;
    }

    private static void aggregate(Call c, List<Asset> ms, String op) throws Exception {
        String p = path(c.need("xpath"));
        Double r = null;
        int nbe = 0;
        for (Asset a : ms) {
            List<String> vs = AssetServices.describe(c.store, a).values(p);
            if (!vs.isEmpty()) {
                nbe++;
            }
            for (String v : vs) {
                double d;
                try {
                    d = Double.parseDouble(v.trim());
                } catch (NumberFormatException e) {
                    continue;
                }
                r = r == null ? d : op.equals("sum") ? r + d : Math.max(r, d);
            }
        }
        if (op.equals("sum") && r == null) {
            r = 0.0;
        }
        if (r != null) {
            c.result.add("value", r == Math.rint(r) ? String.valueOf(r.longValue()) : String.valueOf(r)).attr("nbe", nbe);
        }
    }

    /** value elements (@nbe = number of assets holding it), sorted, paged with :idx/:size. */
    private static void distinct(Call c, List<Asset> ms) throws Exception {
        String p = path(c.need("xpath"));
        TreeMap<String, Integer> nbe = new TreeMap<>();
        for (Asset a : ms) {
            for (String v : new java.util.LinkedHashSet<>(AssetServices.describe(c.store, a).values(p))) {
                nbe.merge(v, 1, Integer::sum);
            }
        }
        long idx = Math.max(1, c.lng("idx", 1)), size = c.size();
        List<String> keys = new ArrayList<>(nbe.keySet());
        long from = Math.min(idx - 1, keys.size()), to = Math.min(keys.size(), size < 0 ? Long.MAX_VALUE : from + size);
        for (String k : keys.subList((int) from, (int) to)) {
            c.result.add("value", k).attr("nbe", nbe.get(k));
        }
        cursor(c, idx, to - from, keys.size());
    }

    /**
     * Words of the asked text fields of the matching assets that start with :text, each with the
     * number of assets that hold it, most frequent first; paged with :idx/:size; then total.
     */
    private static void suggest(Call c) throws Exception {
        List<String> types = c.argList("type");
        if (types.isEmpty()) {
            types = List.of("text");
        }
        String prefix = c.arg("text") == null ? "" : c.arg("text").toLowerCase(Locale.ROOT);
        Map<String, Integer> counts = new TreeMap<>();
        for (Asset a : match(c)) {
            Query.Subject s = subject(c.store, a);
            java.util.Set<String> ws = new java.util.TreeSet<>();
            for (String t : types) {
                ws.addAll(Query.words(t.equals("name") ? (a.name == null ? "" : a.name) : s.text(t)));
            }
            for (String w : ws) {
                if (w.startsWith(prefix)) {
                    counts.merge(w, 1, Integer::sum);
                }
            }
        }
        List<Map.Entry<String, Integer>> es = new ArrayList<>(counts.entrySet());
        es.sort((x, y) -> y.getValue() - x.getValue());
        long idx = Math.max(1, c.lng("idx", 1)), size = c.size();
        long from = Math.min(idx - 1, es.size()), to = Math.min(es.size(), size < 0 ? Long.MAX_VALUE : from + size);
        boolean count = c.args.child("count") != null && c.bool("count", false);
        for (Map.Entry<String, Integer> e : es.subList((int) from, (int) to)) {
            c.result.add("text", e.getKey()).attr("matches", count ? e.getValue() : null);
        }
        c.result.add("total", es.size());
    }

    private static void docType(Call c) throws Exception {
        for (X t : c.args.all("type")) {
            X dt = c.store.docTypes.get(t.text);
            if (dt == null) {
                if (t.bool("@must-exist", true)) {
                    throw new Store.Ex("server", "document type '" + t.text + "' does not exist");
                }
                continue;
            }
            c.result.add(typeElement(dt));
        }
    }

    static X typeElement(X dt) {
        String name = dt.attrs.get("name");
        X x = new X("type").attr("id", dt.attrs.get("id")).attr("name", name).attr("for", dt.attrs.getOrDefault("for", "asset"))
                .attr("version", dt.attrs.getOrDefault("version", "1"));
        x.add("label", dt.value("label") == null ? name : dt.value("label"));
        x.add("description", dt.value("description"));
        x.add("instructions", dt.value("instructions"));
        x.add("generated-by", dt.value("generated-by") == null ? "user" : dt.value("generated-by"));
        X acc = x.push("access");
        acc.add("administer", true);
        acc.add("publish", true);
        x.add(dt.child("definition") == null ? new X("definition") : dt.child("definition").copy());
        return x;
    }

    /**
     * The saved-search template asset's XML content (searches/search with xpath, operator, label;
     * searches/text-search) merged with the definitions of the document types it names.
     */
    private static void templateMerge(Call c) throws Exception {
        if (c.args.child("xml") != null) {
            // Form layouts given in the request: one layout holding the forms of them all, each
            // xelement given the definition of the node it edits.
            X l = c.result.push("layout");
            for (X ly : c.args.child("xml").all("layout")) {
                for (X f : ly.all("form")) {
                    X g = f.copy();
                    define(c.store, g, null);
                    l.add(g);
                }
            }
            return;
        }
        Asset a = c.store.asset(c.need("id"));
        X t;
        try {
            t = X.parse(a.content);
        } catch (Exception e) {
            throw new Store.Ex("server", "asset " + a.id + " holds no XML template");
        }
        X out = c.result.push("searches");
        for (X s : t.all("search")) {
            String xp = s.value("xpath");
            X m = out.push("search");
            X xe = m.push("xelement").attr("xpath", xp);
            X d = definition(c.store, xp);
            if (d != null) {
                xe.push("definition").add(d.copy());
            }
            m.add("operator", s.value("operator"));
            m.add("label", s.value("label"));
        }
        if (t.child("text-search") != null) {
            out.add(t.child("text-search").copy());
        }
    }

    /** Gives each xelement below the document's the definition of the node at its xpath. */
    private static void define(Store s, X x, String path) {
        for (X k : x.children) {
            String p = path, xp = k.name.equals("xelement") ? k.attrs.get("xpath") : null;
            if (xp != null) {
                p = xp.equals(".") ? path : path == null ? xp : path + "/" + xp;
                // The document's own xelement stays without one: its form saves the document's content.
                X d = path == null ? null : definition(s, p);
                if (d != null && k.child("definition") == null) {
                    k.push("definition").add(d.copy());
                }
            }
            define(s, k, p);
        }
    }

    /** The element (or attribute) definition at doc:type/a/b[/@c] in the document types. */
    static X definition(Store s, String xpath) {
        if (xpath == null) {
            return null;
        }
        String[] steps = xpath.split("/");
        X dt = s.docTypes.get(steps[0]);
        X cur = dt == null ? null : dt.child("definition");
        for (int i = 1; cur != null && i < steps.length; i++) {
            String st = steps[i];
            cur = st.startsWith("@") ? cur.element("attribute[@name='" + st.substring(1) + "']")
                    : cur.element("element[@name='" + st + "']");
        }
        return cur == null || cur.name.equals("definition") ? null : cur;
    }
}
