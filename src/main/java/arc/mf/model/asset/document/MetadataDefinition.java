/*
 * Holds the definition of a metadata document type, built around a root Element whose name is the
 * namespace-qualified type. Every constructor funnels into the four-argument one, which qualifies
 * the root name, forces the root data type and sets defaults. After construction, callers can
 * navigate the element tree by path, validate it, or save its children and references under a
 * definition tag. Template merging walks an XML template, builds slash-separated paths, and sets
 * values on the nodes that match.
 */
package arc.mf.model.asset.document;

import arc.mf.client.xml.XmlNodePath;
import arc.mf.dtype.DocType;
import arc.mf.xml.defn.Element;
import arc.mf.xml.defn.Node;
import arc.mf.xml.defn.NodeVisitor;
import arc.mf.xml.defn.Reference;
import arc.mf.xml.defn.ValidationReport;
import arc.mf.xml.defn.Value;
import arc.utils.ObjectUtil;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

public class MetadataDefinition {

    public static final int INFINITY = Integer.MAX_VALUE;

    public enum Requirement {
        OPTIONAL, MANDATORY;

        /**
         * Matches constant names without regard to case, so "optional" gives OPTIONAL; an unknown
         * or null value returns null rather than a default.
         */
        public static Requirement requirement(String value) {

            Requirement[] rs = values();
            for (Requirement r : rs) {
                if (r.name().equalsIgnoreCase(value)) {
                    return r;
                }
            }
            return null;
        }

        /**
         * Applied by the main constructor, so a definition is mandatory until setRequirement
         * changes it.
         */
        public static Requirement defaultValue() {
            return MANDATORY;
        }
    }

    public static class Qualifiers {
        private String _source;
        private String _tag;

        private String _ns;

        public Qualifiers(String source, String tag, String ns) {
            _source = source;
            _tag = tag;
            _ns = ns;
        }

        public String source() {
            return _source;
        }

        public String tag() {
            return _tag;
        }

        public String ns() {
            return _ns;
        }
    }

    private MetadataNamespaceRef _ns;
    private Qualifiers _qs;
    private String _description;
    private Element _root;
    private Requirement _requirement;

    private String _instructions;
    private Boolean _sourceOfTruth;
    private DocumentFor _for;
    private boolean _metaEditable;

    /**
     * Splits a possibly prefixed type into its namespace and name parts, then parses the root
     * element from xe.
     */
    public MetadataDefinition(Qualifiers qs, String type, XmlDoc.Element xe) throws Throwable {

        this(qs, new MetadataNamespaceRef(MetadataDocument.namespacePart(type)), MetadataDocument.namePart(type),
                new Element(null, xe));
    }

    public MetadataDefinition(Qualifiers qs, MetadataNamespaceRef ns, String type) {

        // Starts from an empty, unnamed root; the main constructor names it.
        this(qs, ns, type, new Element((String) null));
    }

    public MetadataDefinition(Qualifiers qs, MetadataNamespaceRef ns, String type, XmlDoc.Element xe) throws Throwable {

        this(qs, ns, type, new Element(null, xe));
    }

    public MetadataDefinition(Qualifiers qs, MetadataNamespaceRef ns, String type, Element e) {

        _qs = qs;
        _ns = ns;

        _root = e;
        // rns is the text before the first colon of type, or null when type has no prefix.
        String rns = null;
        int idx = type.indexOf(':');
        if (idx != -1) {
            rns = type.substring(0, idx);
        }
        String rootType = type;
        if (ns.isGlobalNamespace()) {
            rootType = type;
        } else {
            // Prefixes only when the type's own prefix differs from the namespace. With namespace
            // "abc", "doc" becomes "abc:doc" and "abc:doc" stays unchanged, but "xyz:doc" becomes
            // "abc:xyz:doc".
            if (!ObjectUtil.equals(ns.name(), rns)) {
                rootType = ns.name() + ":" + type;
            }
        }
        // A root parsed from XML may carry a different name; it is replaced so type() always
        // returns the qualified form.
        if (!ObjectUtil.equals(_root.name(), rootType)) {
            _root.setName(rootType);
        }
        // Every root gets DocType.DEFAULT here, whatever type the parsed element declared.
        _root.setDataType(DocType.DEFAULT);

        // Description, instructions, source of truth and documentFor stay null until set.
        _requirement = Requirement.defaultValue();
        _metaEditable = true;
    }

    public Qualifiers qualifiers() {

        return _qs;
    }

    public String sourceQualifier() {
        if (_qs == null) {
            return null;
        }
        return _qs.source();
    }

    public MetadataNamespaceRef namespace() {

        return _ns;
    }

    /**
     * type() already returns the qualified name, which is why namespaceQualifiedType simply
     * returns it.
     */
    public String type() {

        return _root.name();
    }

    public String description() {

        return _description;
    }

    public void setDescription(String description) {

        _description = description;
    }

    public String instructions() {
        return _instructions;
    }

    public void setInstructions(String instructions) {
        _instructions = instructions;
    }

    public Boolean sourceOfTruth() {
        return _sourceOfTruth;
    }

    public void setSourceOfTruth(Boolean value) {
        _sourceOfTruth = value;
    }

    public DocumentFor documentFor() {
        return _for;
    }

    public void setDocumentFor(DocumentFor dfor) {
        _for = dfor;
    }

    public Requirement requirement() {
        return _requirement;
    }

    public void setRequirement(Requirement r) {
        _requirement = r;
    }

    public String namespaceQualifiedType() {
        return type();
    }

    public Element root() {

        return _root;
    }

    /**
     * The type passed back is already qualified, so the constructor does not prefix it again.
     * Qualifiers and namespace are shared. Description, requirement, documentFor and metaEditable
     * return to the constructor defaults rather than being copied.
     */
    public MetadataDefinition copyOf() {

        Element cp = _root.copyOf();
        MetadataDefinition md = new MetadataDefinition(_qs, _ns, type(), cp);
        md.setInstructions(_instructions);
        md.setSourceOfTruth(_sourceOfTruth);
        return md;
    }

    public Object validate(ValidationReport vr) {

        return root().validate(vr, false);
    }

    public void save(XmlWriter w) throws Throwable {

        // The definition element is opened before the null check, so a null root still writes an
        // empty definition, and both paths pop.
        w.push("definition");

        Element rt = root();
        if (rt == null) {
            w.pop();
            return;
        }

        // The root element itself is not written: first its child elements, then its references.
        List<Element> els = rt.elements();
        if (els != null) {
            for (Element e : els) {
                e.save(w);
            }
        }

        List<Reference> refs = rt.references();
        if (refs != null) {
            for (Reference r : refs) {
                r.save(w);
            }
        }

        w.pop();
    }

    public void visit(NodeVisitor nv) {

        root().visit(nv);
    }

    public Node find(XmlNodePath path) {

        return root().find(path);
    }

    /**
     * With includeSelf, the path must begin with this type and a slash. For type "abc:doc",
     * "abc:doc/a/b" searches "a/b" under the root, while "abc:doc" alone or "xyz:doc/a" returns
     * null.
     */
    public Node findByPath(String path, boolean includeSelf) {

        if (includeSelf) {
            int idx = path.indexOf("/");
            if (idx == -1) {
                // The path is a qualified document type.
                return null;
            }
            String type = path.substring(0, idx);
            if (!type.equals(type())) {
                // A different document type.
                return null;
            }
            return root().findByPath(path.substring(idx + 1));
        } else {
            return root().findByPath(path);
        }
    }

    /**
     * Multi-level merge. Template to xmlnode by path.
     * 
     * @param template
     */
    public void mergeTemplate(XmlDoc.Element template) {

        // Only the template's children are used; its own name and attributes are skipped, and
        // paths start empty.
        List<XmlDoc.Element> els = template.elements();
        mergeTemplate("", els);
    }

    private void mergeTemplate(String path, List<XmlDoc.Element> els) {

        if (els == null) {
            return;
        }

        // For <a x="1"><b>2</b></a>, the attribute merges to "a/@x" wrapped as a "v" element with
        // value 1, and the child merges to "a/b" with value 2.
        for (XmlDoc.Element el : els) {
            List<XmlDoc.Attribute> attrs = el.attributes();
            if (attrs != null) {
                for (XmlDoc.Attribute attr : attrs) {
                    XmlDoc.Element xv = new XmlDoc.Element("v", attr.value());
                    mergeValueToNode(path + el.name() + "/@" + attr.qname(), xv);
                }
            }
            // An element that has children only recurses, so any text it holds directly is not
            // merged.
            if (el.hasSubElements()) {
                mergeTemplate(path + el.name() + "/", el.elements());
            } else {
                mergeValueToNode(path + el.name(), el);
            }
        }
    }

    private void mergeValueToNode(String path, XmlDoc.Element value) {

        // Paths with no matching node are skipped silently, and values that cannot be built for
        // the node's type leave the node unchanged.
        Node n = _root.findByPath(path);
        if (n == null) {
            return;
        }
        Value v = null;
        try {
            v = new Value(value, n.type());
        } catch (Throwable e) {
            return;
        }
        n.setValue(v);
    }

    /**
     * True from construction; copyOf does not carry over a false value.
     */
    public boolean metaEditable() {

        return _metaEditable;
    }

    public void setMetaEditable(boolean state) {

        _metaEditable = state;
    }
}
