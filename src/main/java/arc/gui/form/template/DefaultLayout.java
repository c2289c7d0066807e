/*
 * Generates an XML form description from a metadata element definition, optionally prefilled with
 * values from an asset. The synchronous overloads funnel into the four-argument builder, which
 * opens a form root and writes a heading row and a fixed set of named styles. It then lays out the
 * definition recursively: each element becomes an xelement holding a bordered vertical box whose
 * rows list attributes first, then child elements. Each level is scanned before its rows are
 * written, to size the label column and decide on help and add/remove columns, so all rows line
 * up. The asynchronous overloads resolve the document type and an optional asset through futures
 * before calling the same builder.
 */
package arc.gui.form.template;

import arc.exception.ThrowableUtil;
import arc.mf.client.future.CompletedFuture;
import arc.mf.client.future.DerivativeFuture;
import arc.mf.client.future.Future;
import arc.mf.client.future.FutureResult;
import arc.mf.dtype.DataType;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.document.MetadataDocument;
import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.xml.defn.Attribute;
import arc.mf.xml.defn.Element;
import arc.mf.xml.defn.Value;
import arc.xml.XmlDoc;
import arc.xml.XmlDocWriter;
import arc.xml.XmlWriter;

import java.util.Collection;

import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

/**
 * Responsible for generating default form layouts, based on some field
 * characteristics.
 */
public class DefaultLayout {
    /**
     * Width given to every generated field widget, for elements and attributes alike.
     */
    private final static String FIELD_WIDTH = "250";
    /**
     * Measures the rendered pixel width of a string by laying out a JavaFX Text node in the given
     * font and reading its layout bounds.
     */
    private static double computeStringWidth(String s, Font f) {
        Text t = new Text(s);
        t.setFont(f);
        return t.getLayoutBounds().getWidth();
    }
    /**
     * Used only to measure label widths; it is the bold 12-point arial of the required label
     * styles written by insertStyles.
     */
    private static Font _labelFont = Font.font("arial", FontWeight.BOLD, 12.0);

    /**
     * Creates a layout for the supplied document type.
     *
     * @param doc Asset type identifier.
     * @return The FORM description.
     */
    public static Future<XmlDoc.Element> layoutFor(final String doc) {
        // -1 means no asset, which asset(long) turns into an already completed future instead of a
        // lookup.
        return layoutFor(doc, -1);
    }

    /**
     * Creates a layout for the supplied document type (and an optional asset ID).
     *
     * @param doc Asset type identifier.
     * @param id  Asset identifier (optional, can be -1).
     * @return The FORM description.
     */
    public static Future<XmlDoc.Element> layoutFor(final String doc, final long id) {
        // A null type yields a null future rather than a completed one, so callers must check for
        // null before chaining.
        if (doc == null) {
            return null;
        }
        MetadataDocumentRef ref = new MetadataDocumentRef(doc);
        // Resolution runs in two stages: the document definition resolves first, then the asset is
        // looked up, and only then does the synchronous builder produce the result.
        return ref.resolveInFuture().then(new DerivativeFuture<MetadataDocument, XmlDoc.Element>() {

            @Override
            protected void doFutureWork() throws Throwable {
                final MetadataDocument doc = past().result();
                asset(id).then(new FutureResult<Asset>() {

                    @Override
                    public void result(Asset a) throws Throwable {
                        // A null asset makes the builder fall back to definition defaults;
                        // otherwise the asset's metadata supplies the field values.
                        setResult(layoutFor(doc, (a == null) ? null : a.meta()));
                    }
                });
            }
        });
    }

    private static Future<Asset> asset(long id) {
        if (id == -1) {
            return new CompletedFuture<>();
        }
        return new AssetRef(id).resolveInFuture();
    }

    /**
     * Creates a layout for the supplied asset instance.
     *
     * @param asset XML description of the asset (including type).
     * @return The FORM description.
     *
     * @throws Throwable Lots can go wrong.
     */
    public static XmlDoc.Element layoutFor(XmlDoc.Element asset) throws Throwable {
        // The definition comes from the asset XML itself, and its root is renamed to the metadata
        // type, while the heading reads "asset". No asset is passed on, so fields show only
        // definition defaults.
        XmlDoc.Element defn = asset.element("metadata/definition");
        String docType = asset.value("metadata/@type");
        Element element = new Element(defn);
        element.setName(docType);

        return layoutFor(element, "asset", null, null);
    }

    /**
     * Creates a layout for the supplied document type, filled with the values
     * of the supplied asset instance.
     *
     * @param document The metadata document type.
     * @param asset    XML description of the asset (optional).
     * @return The FORM description.
     *
     * @throws Throwable Lots can go wrong.
     */
    public static XmlDoc.Element layoutFor(MetadataDocument document, XmlDoc.Element asset) throws Throwable {
        // The heading shows the namespace-qualified type name, while the form's document attribute
        // uses the root element's name.
        Element root = document.definition().root();
        return layoutFor(root, document.namespaceQualifiedTypeName(), asset, null);
    }

    public static XmlDoc.Element layoutFor(Element n, String requirement) throws Throwable {
        if (n == null) {
            return null;
        }
        // The element's own name becomes the heading, and with no asset only defaults are filled
        // in.
        return layoutFor(n, n.name(), null, requirement);
    }

    public static XmlDoc.Element layoutFor(Element n, String name, XmlDoc.Element asset, String requirement) throws Throwable {
        if (n == null) {
            return null;
        }
        // Everything below is written inside the form element pushed here, which is read back from
        // the writer's root at the end.
        XmlDocWriter writer = new XmlDocWriter();
        writer.push("form", new String[] { "document", n.name(), "requirement", requirement });
        insertHeader(writer, name);
        insertStyles(writer);
        layoutFor(writer, n, asset);

        XmlDoc.Element form = writer.root().element("form");
        return form;
    }

    /**
     * Lays out one element level: an xelement bound to the element's name, containing a bordered
     * vertical box of rows. The first pass scans all children to size the label column and choose
     * the optional columns. The second pass emits the rows, recursing through add(Element) for
     * children with sub-nodes.
     */
    private static void layoutFor(XmlWriter w, Element n, XmlDoc.Element asset) throws Throwable {
        // These flags apply to every row at this level: if any child has a description, or allows
        // more than one occurrence, every row reserves that column so the rows align.
        boolean renderAddRemove = false;
        boolean renderHelp = false;
        w.push("xelement", new String[] { "xpath", n.name() });
        w.push("vertical", new String[] { "spacing", "5" });
        addBorder(w);
        double lw = 0;
        Collection<Element> elements = n.elements();

        // Discover entire form content - do we need help or add/remove widgets?
        // We need to find the maximum label width.
        if (elements != null) {
            for (Element e : n.elements()) {
                if (e.description() != null) {
                    renderHelp = true;
                }
                if (e.maxOccurs() > 1) {
                    renderAddRemove = true;
                }

                String label = e.labelOrName(true);
                if (label != null) {
                    // The colon is included because every emitted label ends with one.
                    double width = computeStringWidth(label + ":", _labelFont);
                    lw = (width > lw) ? width : lw;
                }
            }
        }
        Collection<Attribute> attributes = n.attributes();

        // Discover entire form attribute content - do we need help or add/remove widgets?
        // We need to find maximum label widths.
        if (attributes != null) {
            for (Attribute a : attributes) {
                if (a.description() != null) {
                    renderHelp = true;
                }
                if (a.maxOccurs() > 1) {
                    renderAddRemove = true;
                }
                String label = a.labelOrName(true);
                if (label != null) {
                    double width = computeStringWidth(label + ":", _labelFont);
                    lw = (width > lw) ? width : lw;
                }

            }
        }
        // Label column width with 10 pixels of padding, as a string; e.g. a widest label of 84.5
        // gives "94.5", and no labels at all gives "10.0".
        String slw = String.valueOf(lw + 10);

        // Get attribute definitions first (always at the top).
        if (attributes != null) {
            for (Attribute a : attributes) {
                add(a, w, renderAddRemove, renderHelp, asset, slw);
            }
        }

        // Add elements: a complete tree - namespaces with attributes and
        // sub-elements are handled recursively. Individual elements are just
        // rendered. Ultimately, every name space should end up being a set of
        // individual elements with declared XPaths.
        if (elements != null) {
            for (Element e : elements) {
                add(e, w, renderAddRemove, renderHelp, asset, slw);
            }
        }

        // Leave value as an explicit xelement with xpath '.'
        // Any up-stream 'add' of values involves substitution of an existing
        // value: the existing one being stored in a hierarchically higher
        // xelement.
        if (n.hasValue()) {
            // field leaves its field element open, so this xelement lands inside it and the
            // following pop closes it.
            field(w, asset, n.path(), n.value(), n.type());
            w.add("xelement", new String[] { "xpath", "." });
            w.pop();
        }
        // These two pops close the vertical box and then the xelement opened at the start.
        w.pop();
        w.pop();
    }

    /**
     * Writes the rows for one child element: a single row plus a recursive nested layout when it
     * has sub-nodes, or one row per required occurrence for a leaf.
     */
    private static void add(Element e, XmlWriter w, boolean renderAddRemove, boolean renderHelp, XmlDoc.Element asset, String slw) throws Throwable {
        int minOccurs = (e.minOccurs());
        // Required is judged from the declared minimum before it is raised to 1, so an optional
        // element still gets one row but keeps the normal label style.
        boolean required = minOccurs >= 1;

        // Need at least one field - let's fake min occurs if it has no sub-nodes.
        minOccurs = (minOccurs == 0) ? 1 : minOccurs;
        String xpath = e.path();
        String desc = e.description();
        String inst = e.instructions();
        int maxOccurs = e.maxOccurs();
        String ename = e.name();

        if (e.hasSubNodes()) {
            //
            // Our child has child nodes. So, do all of them!
            w.push("horizontal");
            w.add("label", new String[] { "width", slw, "style", required ? "required" : "normal" }, e.labelOrName(true) + ":");
            addWidgets(w, xpath, desc, (maxOccurs > 1), renderAddRemove, renderHelp);

            layoutFor(w, e, asset);
            w.pop();
        } else {
            // A leaf gets minOccurs identical rows; e.g. minOccurs 3 gives three rows, and
            // minOccurs 0, raised to 1, gives one.
            for (int i = 0; i < minOccurs; i++) {
                w.push("horizontal");
                w.add("label", new String[] { "width", slw, "style", required ? "required" : "normal" }, e.labelOrName(true) + ":");
                addWidgets(w, xpath, desc, (maxOccurs > 1), renderAddRemove, renderHelp);

                if (inst != null) {
                    // With instructions, the field and an italic instructions label are stacked in
                    // a vertical box; the first pop closes the field and the second closes the
                    // box.
                    w.push("vertical", new String[] { "spacing", "5" });
                    field(w, asset, e.path(), e.value(), e.type());
                    // The xelement binds by the element's relative name, while the add/remove
                    // widget uses its full path.
                    w.add("xelement", new String[] { "xpath", ename });
                    w.pop();

                    w.add("label", new String[] { "width", "200", "style", "instructions" }, inst);

                    w.pop();
                } else {
                    field(w, asset, e.path(), e.value(), e.type());
                    w.add("xelement", new String[] { "xpath", ename });
                    w.pop();
                }
                w.pop();
            }
        }
    }

    /**
     * Writes exactly one row for an attribute, whatever its declared minimum, using the italic
     * attribute label styles.
     */
    private static void add(Attribute a, XmlWriter w, boolean renderAddRemove, boolean renderHelp, XmlDoc.Element asset, String slw) throws Throwable {
        boolean required = a.minOccurs() > 0;
        String inst = a.instructions();
        int minOccurs = a.minOccurs();
        minOccurs = (minOccurs == 0) ? 1 : minOccurs;
        String desc = a.description();
        int maxOccurs = a.maxOccurs();
        // The leading @ makes the xelement xpath address the attribute rather than a child
        // element.
        String ename = "@" + a.name();
        String xpath = a.path();

        w.push("horizontal");
        w.add("label", new String[] { "width", slw, "style", required ? "required-attr" : "normal-attr" }, a.labelOrName(true) + ":");
        // Not really sure about required/cardinality
        // of this field regarding add/remove widgets
        addWidgets(w, xpath, desc, (maxOccurs > 1), renderAddRemove, renderHelp);
        if (inst != null) {
            w.push("vertical", new String[] { "spacing", "5" });
            field(w, asset, a.path(), a.value(), a.type());
            w.add("xelement", new String[] { "xpath", ename });
            w.pop();

            w.add("label", new String[] { "width", "200", "style", "instructions" }, inst);
            w.pop();
        } else {
            field(w, asset, a.path(), a.value(), a.type());
            w.add("xelement", new String[] { "xpath", ename });
            w.pop();
        }
        w.pop();
    }

    /**
     * Opens a field element and leaves it open; each caller adds an xelement inside it and then
     * pops. Without an asset, a definition default is formatted through the data type, or by
     * toString when there is no type, and marked as="default". With an asset, the value at the
     * xpath replaces it and is marked as="value".
     */
    private static void field(XmlWriter w, XmlDoc.Element asset, String xpath, Value value, DataType type) throws Throwable {
        w.push("field", new String[] { "width", FIELD_WIDTH, "style", "field" });
        String valueString = null;
        String asValue = null;
        if (value != null && asset == null) {
            asValue = "default";
            if (type == null) {
                valueString = value.toString();
            } else {
                valueString = type.formatForClient(value.value());
            }
        }
        if (asset != null) {
            try {
                valueString = asset.value(xpath);
            } catch (Throwable t) {
                ThrowableUtil.rethrowAsUnchecked(t);
            }
            asValue = "value";
        }
        // No value element is written when neither a default nor an asset value was found, leaving
        // the field empty.
        if (valueString != null) {
            w.add("value", new String[] { "as", asValue }, valueString);
        }
    }

    /**
     * Adds the optional help and add/remove columns for one row. When a column is on for the level
     * but this row has nothing for it, an empty horizontal box of the same width, 20 or 40, keeps
     * the rows aligned.
     */
    private static void addWidgets(XmlWriter w, String xpath, String desc, boolean multivalued, boolean renderAddRemove, boolean renderHelp) throws Throwable {
        if (renderHelp) {
            if (desc == null) {
                w.push("horizontal", new String[] { "width", "20" });
                w.pop();
            } else {
                w.add("help", new String[] { "width", "20" }, desc);
            }
        }

        if (renderAddRemove) {
            if (multivalued) {
                w.add("add-remove", new String[] { "width", "40", "xpath", xpath });
            } else {
                w.push("horizontal", new String[] { "width", "40" });
                w.pop();
            }
        }
    }

    /**
     * Defines the named styles that labels and fields refer to; each push has its own pop, so the
     * styles are siblings inside the form.
     */
    private static void insertStyles(XmlWriter w) throws Throwable {
        //
        // Instructions
        w.push("style", new String[] { "name", "instructions" });
        w.add("font-style", "italic");
        w.add("font-family", "arial");
        w.add("font-size", "12");
        w.pop();

        //
        // Elements
        w.push("style", new String[] { "name", "required" });
        w.add("font-weight", "bold");
        w.add("font-family", "arial");
        w.add("font-size", "12");
        w.add("text-align", "left");
        w.add("alignment", "center-left");
        w.add("padding-left", "5");
        w.pop();

        w.push("style", new String[] { "name", "normal" });

        w.add("font-family", "arial");
        w.add("font-size", "12");
        w.add("text-align", "left");
        w.add("alignment", "center-left");
        w.add("padding-left", "5");
        w.pop();

        //
        // Attributes
        w.push("style", new String[] { "name", "required-attr" });
        w.add("font-weight", "bold");
        w.add("font-family", "arial");
        w.add("font-style", "italic");
        w.add("font-size", "12");
        w.add("text-align", "left");
        w.add("alignment", "center-left");
        w.add("padding-left", "5");
        w.pop();

        w.push("style", new String[] { "name", "normal-attr" });
        w.add("font-family", "arial");
        w.add("font-style", "italic");
        w.add("font-size", "12");
        w.add("text-align", "left");
        w.add("alignment", "center-left");
        w.add("padding-left", "5");
        w.pop();

        w.push("style", new String[] { "name", "field" });
        w.add("font-family", "arial");
        w.add("font-size", "12");
        w.add("text-align", "left");
        w.add("alignment", "center-left");
        w.pop();

        //
        // Heading
        w.push("style", new String[] { "name", "heading" });
        w.add("font-family", "arial");
        w.add("font-weight", "bold");
        // The colour components sit in their own element, which is popped before the heading's
        // remaining properties.
        w.push("foreground-colour");
        w.add("r", 100);
        w.add("g", 10);
        w.add("b", 5);
        w.pop();

        w.add("font-size", "14");
        w.add("text-align", "center");
        w.add("alignment", "center");
        w.pop();
    }

    /**
     * Writes the heading row: a label in the heading style, then a style block with a rounded
     * border; the four pops close colour, border, style and the row.
     */
    private static void insertHeader(XmlWriter w, String docName) throws Throwable {
        w.push("horizontal");
        w.add("label", new String[] { "style", "heading" }, docName);
        w.push("style");
        w.add("alignment", "center");
        w.add("text-align", "center");
        w.add("padding", 15);
        w.add("margin", 15);
        w.push("border");
        w.add("radius", 4);
        w.add("width", 1);
        w.push("colour");
        w.add("r", 100);
        w.add("g", 100);
        w.add("b", 100);
        w.pop();
        w.pop();
        w.pop();
        w.pop();
    }

    /**
     * Adds padding and a rounded border to the enclosing vertical box; the three pops close
     * colour, border and style, leaving the box open for the rows.
     */
    private static void addBorder(XmlWriter w) throws Throwable {
        w.push("style");
        w.add("padding", 5);
        w.push("border");
        w.add("radius", 4);
        w.add("width", 1);
        w.push("colour");
        w.add("r", 100);
        w.add("g", 100);
        w.add("b", 100);
        w.pop();
        w.pop();
        w.pop();
    }
}
