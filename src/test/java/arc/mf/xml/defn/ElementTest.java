package arc.mf.xml.defn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import arc.xml.XmlDoc;

import org.junit.jupiter.api.Test;

class ElementTest {

    @Test
    void definitionTreeGivesPathsTypesAndOccurrences() throws Throwable {
        XmlDoc.Element de = new XmlDoc().parse("<definition>"
                + "<element name='a' type='string' max-occurs='infinity'><attribute name='x' type='integer' min-occurs='0'/>"
                + "<value as='constant'>v</value></element>"
                + "<element name='b' min-occurs='0'><element name='c' type='date'/></element></definition>");
        Element root = new Element(null, de);
        root.setName("ns:t");
        Element a = (Element) root.findByPath("a");
        assertEquals(Integer.MAX_VALUE, a.maxOccurs());
        assertEquals("constant", a.value().binding().toString());
        assertEquals("v", a.value().value());
        assertEquals("ns:t/a/@x", root.findByPath("a/@x").path());
        assertEquals("integer", root.findByPath("a/@x").type().name());
        Element b = (Element) root.findByPath("b");
        assertEquals("document", b.type().name());
        assertEquals(0, b.minOccurs());
        assertEquals("ns:t/b/c", root.findByPath("b/c").path());
        assertEquals("date", root.findByPath("b/c").type().name());
        assertNull(root.findByPath("b/x"));
        // A copy is deep: renaming its root does not touch the original.
        Element cp = root.copyOf();
        cp.setName("ns:u");
        assertEquals("ns:u/b/c", cp.findByPath("b/c").path());
        assertEquals("ns:t/b/c", root.findByPath("b/c").path());

        // A search item's definition hangs below its xpath's parent.
        Element c = new Element(new Element("ns:t/b"), new XmlDoc().parse("<element name='c' type='date'/>"));
        assertEquals("ns:t/b/c", c.path());
    }
}
