package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

/**
 * Where clauses the client builds, as the server stand-in evaluates them, and its paging.
 */
class QueryTest {

    /** Ids of the seed assets (stubs/data) that the clause selects. */
    private static List<Long> ids(String where) throws Exception {
        Store s = new Store(Paths.get("stubs/users.txt"), Paths.get("stubs/data"));
        Predicate<Query.Subject> p = Query.parse(where);
        List<Long> r = new ArrayList<>();
        for (Store.Asset a : s.assets.values()) {
            if (p.test(QueryServices.subject(s, a))) {
                r.add(a.id);
            }
        }
        return r;
    }

    @Test
    void whereClauses() throws Exception {
        // namespace= is one collection, namespace>= the collection and those below it
        assertEquals(List.of(3L, 4L), ids("namespace='/projects/alpha'"));
        assertEquals(List.of(2L, 3L, 4L), ids("namespace>='/projects'"));
        // and binds tighter than or; parentheses regroup
        assertEquals(List.of(1L, 3L), ids("namespace='/' or id=3 and type='text/plain'"));
        assertEquals(List.of(1L), ids("(namespace='/' or id=3) and (id=1)"));
        assertEquals(List.of(1L, 3L), ids("((id=1) or (id=3)) or (id=99)"));
        // text fields: words (with a trailing *), literal text, ignore-case names
        assertEquals(List.of(3L, 4L), ids("(mtext contains 'alpha' or name = ignore-case('NOPE'))"));
        assertEquals(List.of(3L), ids("text contains 'telesc*'"));
        assertEquals(List.of(2L), ids("ctext contains literal ('alpha first')"));
        assertEquals(List.of(2L), ids("name = ignore-case('PLAN.TXT')"));
        // metadata fields compare as numbers and dates; has value
        assertEquals(List.of(2L, 3L), ids("xpath(demo:project/budget) >= 3001 and xpath(demo:project/start) >= '01-Jan-2026'"));
        assertEquals(List.of(2L, 3L, 4L, 5L), ids("xpath(demo:project) has value"));
        assertEquals(List.of(6L), ids("xpath(arc.gui.client:application-template/app) = 'explorer' and "
                + "(xpath(arc.gui.client:application-template/namespace-id) = '2')"));
        assertThrows(Store.Ex.class, () -> Query.parse("namespace='/' and ("));
    }

    @Test
    void paging() throws Exception {
        StandInServer s = StandInServer.start(0, Paths.get("stubs/users.txt"), Paths.get("stubs/data"));
        try {
            String sid = call(s, "system.logon", null, "<domain>system</domain><user>manager</user><password>change_me</password>")
                    .replaceAll(".*<session>(.*)</session>.*", "$1");
            String r = call(s, "asset.query", sid, "<where>namespace&gt;='/'</where><count>true</count><idx>3</idx><size>2</size>"
                    + "<action>get-values</action><xpath ekey=\"0\">name</xpath>");
            assertEquals("<asset id=\"3\" version=\"1\"><value key=\"0\">alpha-notes.txt</value></asset>"
                    + "<asset id=\"4\" version=\"1\"><value key=\"0\">alpha-data.csv</value></asset>",
                    r.replaceAll(".*<result>(.*)<cursor>.*", "$1"));
            assertEquals("<total complete=\"true\">6</total>", r.replaceAll(".*(<total.*</total>).*", "$1"));
            assertEquals("5", r.replaceAll(".*<next>(.*)</next>.*", "$1"));
            assertEquals("session-invalid", call(s, "asset.query", "x", "").replaceAll(".*<error>(.*)</error>.*", "$1"));
        } finally {
            s.stop();
        }
    }

    private static String call(StandInServer s, String svc, String sid, String args) throws Exception {
        String xml = "<request><service name=\"" + svc + "\"" + (sid == null ? "" : " session=\"" + sid + "\"") + "><args>"
                + args + "</args></service></request>";
        byte[] b = xml.getBytes(StandardCharsets.UTF_8);
        HttpRequest rq = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + s.port() + "/svc"))
                .header("X-Xml-Length", String.valueOf(b.length)).POST(HttpRequest.BodyPublishers.ofByteArray(b)).build();
        return HttpClient.newHttpClient().send(rq, HttpResponse.BodyHandlers.ofString()).body();
    }
}
