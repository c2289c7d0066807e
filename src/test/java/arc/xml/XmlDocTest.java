/*
 * Parses one fixed reply and one writer-built document to check the XmlDoc path language and the
 * XML writers. The first test walks paths with attribute and child predicates, qualified names
 * matched by their local part, and typed getters with defaults. It shows that a missing match
 * gives null, not an empty list, and that an unterminated predicate throws. The second test drives
 * XmlStringWriter and XmlDocWriter through the same calls and requires identical output. It then
 * parses that output back to confirm escaping, and checks copying elements into a writer and
 * writing into an existing XmlDocMaker.
 */
package arc.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class XmlDocTest {

    /**
     * Entities in a surname, a base-16 checksum, a text timestamp, a prefixed element name and
     * trailing layout whitespace each feed one of the checks below.
     */
    private static final String REPLY = "<result>"
            + "<asset id=\"7\" version=\"2\"><name type=\"first\">Ann</name><name type=\"last\">O&apos;Neil &amp; Co</name>"
            + "<csum base=\"16\">ff</csum><ctime>12-Nov-2010 09:59:00</ctime>"
            + "<arc.gui.client:application-template><app>explorer</app></arc.gui.client:application-template></asset>"
            + "<asset id=\"8\"><name type=\"first\">Bob</name><size>5</size></asset>\n  "
            + "<exists type=\"name\">false</exists><exists type=\"ctext\">true</exists></result>";

    @Test
    void pathsPredicatesAndTypedValues() throws Throwable {
        XmlDoc.Element r = new XmlDoc().parse(REPLY);
        assertEquals("result", r.name());
        assertNull(r.value(), "layout whitespace is not a value");
        // The entities are decoded: &apos; and &amp; come back as ' and &.
        assertEquals("O'Neil & Co", r.value("asset/name[@type='last']"));
        assertEquals("Bob", r.value("asset[@id=\"8\"]/name"));
        // An unquoted predicate value is compared with the child's text; only asset 8 has a size
        // of 5.
        assertEquals("8", r.value("asset[size=5]/@id"));
        // Asset 7 has no size and has version 2, so both parts hold; asset 8 fails not(size=5).
        assertEquals("7", r.value("asset[not(size=5) and @version!=3]/@id"));
        // Asset 7 fails both parts (version 2, names Ann and O'Neil); asset 8 passes on its name.
        assertEquals("8", r.value("asset[@version=9 or name='Bob']/@id"));
        assertTrue(r.booleanValue("exists[@type='ctext']"));
        // The default applies only when nothing matches: here the found false wins over the
        // default true. In the next line no exists element has type none, so the default is
        // returned.
        assertFalse(r.booleanValue("exists[@type='name']", true));
        assertTrue(r.booleanValue("exists[@type='none']", true));
        assertEquals("explorer", r.value("asset/arc.gui.client:application-template/app"));
        // The path leaves out the prefix yet finds the element by its local name; qname keeps the
        // prefix, while name drops it.
        XmlDoc.Element t = r.element("asset/application-template");
        assertEquals("arc.gui.client:application-template", t.qname());
        assertEquals("application-template", t.name());
        // The same node comes back from both lookups, so parent links point into the parsed tree.
        assertSame(r.element("asset"), t.parent());

        assertEquals(7, r.intValue("asset/@id"));
        assertEquals(5L, r.longValue("asset/size"), "first asset with a size");
        // 'ff' read in radix 16 is 255.
        assertEquals(255L, r.longValue("asset/csum", 0, 16));
        assertEquals(-1, r.intValue("asset/nothing", -1));
        assertNull(r.longValue("asset/nothing", (Long) null));
        assertEquals(2.5, r.doubleValue("asset/nothing", 2.5));
        // Without a default, a missing value throws NumberFormatException rather than giving 0.
        assertThrows(NumberFormatException.class, () -> r.intValue("asset/nothing"));
        Calendar c = Calendar.getInstance();
        c.setTime(r.dateValue("asset/ctime"));
        assertEquals(2010, c.get(Calendar.YEAR));
        assertEquals(59, c.get(Calendar.MINUTE));
        assertNull(r.dateValue("asset/mtime"));

        // values collects the matches across every asset, in document order.
        assertEquals(List.of("Ann", "O'Neil & Co", "Bob"), r.values("asset/name"));
        assertEquals(List.of("7", "8"), r.values("asset/@id"));
        assertNull(r.values("asset/nothing"));
        assertEquals(2, r.elements("asset").size());
        assertNull(r.elements("asset/nothing"), "no match gives null, not an empty list");
        assertNull(r.elements("asset[@id='9']"));
        // A path ending in an attribute gives values, not elements, so both element and elements
        // return null.
        assertNull(r.element("asset/@id"), "an attribute is not an element");
        assertNull(r.elements("asset/@id"));
        assertEquals(List.of("7:Ann", "8:Bob"), r.elements("asset", e -> e.value("@id") + ":" + e.value("name")));

        // The end tag </a> comes while <b> is still open.
        assertThrows(XmlDoc.ExParseError.class, () -> new XmlDoc().parse("<a><b></a>"));
        assertThrows(Throwable.class, () -> r.value("asset[@id='7'"));
    }

    @Test
    void writersEscapeNestAndRoundTrip() throws Throwable {
        XmlStringWriter w = new XmlStringWriter();
        XmlDocWriter dw = new XmlDocWriter();
        // Both writers get the identical sequence of calls so that their text can be compared.
        for (XmlWriter x : new XmlWriter[] { w, dw }) {
            // Attributes come as name/value pairs; the pair with a null value is left out, as the
            // null attribute check after parsing shows.
            x.push("args", new String[] { "q", "a\"<b>&'c'", "skip", null });
            x.add("where", "size>5 & name='x<y'");
            // A null value still writes an empty description element.
            x.add("description", (String) null);
            x.push("service", new String[] { "name", "asset.move" });
            // This text is parsed back as a namespace element with &amp; decoded, so it goes out
            // as markup; the lone < under note below round-trips as plain text.
            x.appValue("<namespace>/a&amp;b</namespace>");
            x.pop();
            x.push("note");
            x.appValue("1 < 2 & <odd");
            x.pop();
            x.add("n", 3L);
            // 2.345 to 2 places is written as 2.35.
            x.add("d", 2.345, 2);
            x.pop();
        }
        String s = w.document();
        assertEquals(s, dw.document(), "both writers write the same document");
        // The XmlDocWriter's root holds the args element, whose text equals the whole string
        // output.
        assertEquals(s, dw.root().element("args").toString());
        // Every push has been popped, so one more pop throws.
        assertThrows(Throwable.class, w::pop);

        XmlDoc.Element r = new XmlDoc().parse(s);
        assertEquals("a\"<b>&'c'", r.value("@q"));
        assertNull(r.attribute("skip"));
        assertEquals("size>5 & name='x<y'", r.value("where"));
        assertNotNull(r.element("description"));
        assertNull(r.value("description"));
        assertEquals("/a&b", r.value("service[@name='asset.move']/namespace"));
        assertEquals("1 < 2 & <odd", r.value("note"));
        assertEquals(3, r.intValue("n"));
        assertEquals("2.35", r.value("d"));

        // An element added to a writer is copied whole; with self=false only its content.
        XmlStringWriter w2 = new XmlStringWriter();
        w2.push("settings");
        // false writes only the service element's namespace child; the next call writes service
        // itself, as the expected string shows.
        w2.add(r.element("service"), false);
        w2.add(r.element("service"));
        w2.pop();
        assertEquals("<settings><namespace>/a&amp;b</namespace><service name=\"asset.move\"><namespace>/a&amp;b</namespace></service></settings>",
                w2.document());

        XmlDocMaker dm = new XmlDocMaker("sink");
        // Writes into the maker's existing sink root, not into a new document; the push below puts
        // its text argument before the b child.
        XmlDocWriter w3 = new XmlDocWriter(dm);
        w3.add("quality", 80);
        w3.push("a", new String[] { "k", "v" }, "text");
        w3.add("b", true);
        w3.pop();
        assertEquals("<sink><quality>80</quality><a k=\"v\">text<b>true</b></a></sink>", dm.root().toString());
    }
}
