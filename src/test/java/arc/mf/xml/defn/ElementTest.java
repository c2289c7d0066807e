/*
 * Parses a document type definition into an Element tree and checks names, occurrence limits,
 * labels, types, restrictions, values, attributes and references. The same checks run on the
 * definition after it is saved and parsed again. Other checks cover lookup by path string and by
 * document node path, and confirm that a deep copy is independent of the original.
 */
package arc.mf.xml.defn;

import static org.junit.jupiter.api.Assertions.*;

import arc.mf.client.xml.XmlNodePath;
import arc.mf.dtype.DocType;
import arc.mf.dtype.IntegerType;
import arc.mf.dtype.StringType;
import arc.xml.XmlDoc;
import arc.xml.XmlDocWriter;

import org.junit.jupiter.api.Test;

class ElementTest {

    /** As asset.doc.type.describe returns it under type/definition. */
    private static final String DEFN = "<definition>"
            + "<element name=\"title\" type=\"string\" label=\"Document title\"><description>The title</description>"
            + "<instructions>Be brief</instructions></element>"
            + "<element name=\"count\" type=\"integer\" min-occurs=\"0\" max-occurs=\"infinity\">"
            + "<restriction base=\"integer\"><minimum>1</minimum><maximum>10</maximum></restriction>"
            + "<value as=\"default\">3</value></element>"
            + "<element name=\"author\" max-occurs=\"4\">"
            + "<attribute name=\"role\" type=\"string\" min-occurs=\"0\"><value as=\"constant\">editor</value></attribute>"
            + "<element name=\"name\"/></element>"
            + "<reference name=\"link\" type=\"document\" max-occurs=\"infinity\">ns:other</reference>"
            + "</definition>";

    /**
     * Builds a root Element with a null parent from the whole definition; naming it ns:doc makes
     * paths read like ns:doc/author/name.
     */
    private static Element parse(String xml) throws Throwable {
        Element root = new Element(null, new XmlDoc().parse(xml));
        root.setName("ns:doc");
        return root;
    }

    @Test
    void parsesElementsAttributesOccurrenceAndTypes() throws Throwable {
        check(parse(DEFN));
    }

    @Test
    void savedDefinitionParsesBackTheSame() throws Throwable {
        Element root = parse(DEFN);
        XmlDocWriter w = new XmlDocWriter();
        // Writes the child elements and then the references inside a definition element, the same
        // order as DEFN, so the reparse sees the same lists.
        w.push("definition");
        for (Element e : root.elements()) {
            e.save(w);
        }
        for (Reference r : root.references()) {
            r.save(w);
        }
        w.pop();
        // The saved text is parsed from scratch, so any property that save loses fails the same
        // check.
        check(parse(w.root().element("definition").toString()));
    }

    private static void check(Element root) {
        assertTrue(root.type() instanceof DocType);
        // References are kept apart from elements(), so there are only three elements.
        assertEquals("[title, count, author]", root.elements().toString());
        assertEquals("ns:other", root.references().get(0).reference());

        Element title = root.elements().get(0);
        assertEquals(1, title.minOccurs());
        assertEquals(1, title.maxOccurs());
        assertEquals("Document title", title.labelOrName(true));
        assertEquals("The title", title.description());
        assertEquals("Be brief", title.instructions());
        assertTrue(title.type() instanceof StringType);

        Element count = root.elements().get(1);
        assertEquals(0, count.minOccurs());
        // max-occurs "infinity" becomes Integer.MAX_VALUE, while title, with no occurrence
        // attributes, gets 1 for both limits.
        assertEquals(Integer.MAX_VALUE, count.maxOccurs());
        IntegerType it = (IntegerType) count.type();
        assertEquals(1, it.minimum());
        assertEquals(10, it.maximum());
        // The default 3 comes from the value element marked as="default".
        assertEquals(3, count.value().value());
        assertEquals(Value.Binding.DEFAULT, count.value().binding());

        Element author = root.elements().get(2);
        assertEquals(4, author.maxOccurs());
        assertTrue(author.type() instanceof DocType, "untyped with children is a document");
        Node name = root.findByPath("author/name");
        assertTrue(name.type() instanceof StringType, "untyped leaf is a string");
        assertEquals("ns:doc/author/name", name.path());
        Attribute role = author.attributes().get(0);
        assertSame(role, root.findByPath("author/@role"));
        assertEquals("ns:doc/author/@role", role.path());
        assertEquals(0, role.minOccurs());
        // The binding is compared through toString, which gives lower-case "constant".
        assertEquals("constant", role.value().binding().toString());
        assertEquals("editor", role.value().value());
        // A child or attribute that the definition lacks gives null rather than throwing.
        assertNull(root.findByPath("author/nope"));
        assertNull(root.findByPath("title/@role"));
    }

    @Test
    void findsDefinitionOfDocumentNodesAndCopiesDeep() throws Throwable {
        Element root = parse(DEFN);
        XmlDoc.Element doc = new XmlDoc().parse("<ns:doc><author role=\"x\"><name>n</name></author></ns:doc>");
        XmlDoc.Element author = doc.element("author");
        XmlNodePath p = new XmlNodePath();
        p.push(doc);
        p.push(author);
        p.push(author.attributes().get(0));
        // The path runs doc, author, @role; subpath(1) starts at author, matching the relative
        // path given to findByPath.
        assertSame(root.findByPath("author/@role"), root.find(p.subpath(1)));
        // Pops the attribute so the same path can go on to the name element.
        p.pop();
        p.push(author.element("name"));
        assertSame(root.findByPath("author/name"), root.find(p.subpath(1)));

        Element copy = root.copyOf();
        Node cr = copy.findByPath("author/@role");
        assertNotSame(root.findByPath("author/@role"), cr);
        // The copied attribute's grandparent is the copied root, not the original.
        assertSame(copy, cr.parent().parent());
        ((Attribute) cr).setMinOccurs(1);
        // Changing the copy leaves the original at 0, so the copy is deep.
        assertEquals(0, ((Attribute) root.findByPath("author/@role")).minOccurs());
    }

}
