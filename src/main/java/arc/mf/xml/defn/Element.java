/*
 * Builds and holds one node of a metadata definition tree. The XML constructor reads the
 * occurrence bounds and recursively creates attribute, element and reference children, each with
 * this element as its parent. The private copy constructor repeats that walk over an existing tree
 * for copyOf. The child lists stay null until something is added, so every reader checks for null.
 * findByPath and find walk child elements by name down to a node; visit, validate and save each
 * traverse the same lists in a fixed order.
 */
package arc.mf.xml.defn;

import arc.mf.client.xml.XmlNodePath;
import arc.mf.dtype.DocType;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * Definition of an element: occurrence bounds, attributes, child elements and references, parsed
 * from the <code>@min-occurs</code>, <code>@max-occurs</code> ("infinity" for unbounded),
 * <code>attribute*</code>, <code>element*</code> and <code>reference*</code> of its definition
 * element. A root element's path is its name; below it, paths are joined with slashes (e.g.
 * "ns:type/a/b", and "ns:type/a/@x" for an attribute).
 */
public class Element extends Node {

    /**
     * Null for a root element and for the top of a copy made by copyOf.
     */
    private Element _parent;
    private int _minOccurs;
    /**
     * Integer.MAX_VALUE means unbounded; it is read from "infinity" and written back as
     * "infinity".
     */
    private int _maxOccurs;
    /**
     * Each of the three lists is null until its first child arrives, and the getters return that
     * null as it is.
     */
    private List<Attribute> _attributes;
    private List<Element> _elements;
    private List<Reference> _references;

    /**
     * A document element of that name, occurring once.
     */
    public Element(String name) {
        super(name);
        setDataType(DocType.DEFAULT);
        _minOccurs = 1;
        _maxOccurs = 1;
    }

    public Element(XmlDoc.Element xe) throws Throwable {
        this(null, xe);
    }

    public Element(Element parent, XmlDoc.Element xe) throws Throwable {
        super(xe, false);
        _parent = parent;
        // An absent @min-occurs gives 1.
        _minOccurs = xe.intValue("@min-occurs", 1);
        // Through occurs: an absent value gives 1, "infinity" gives Integer.MAX_VALUE and "3"
        // gives 3.
        _maxOccurs = occurs(xe.value("@max-occurs"));
        List<XmlDoc.Element> es = xe.elements("attribute");
        if (es != null) {
            for (XmlDoc.Element e : es) {
                // Attributes go through add, which also calls markModified; elements and
                // references go straight into their lists.
                add(new Attribute(this, e));
            }
        }
        es = xe.elements("element");
        if (es != null) {
            _elements = new ArrayList<Element>(es.size());
            for (XmlDoc.Element e : es) {
                // The recursion builds the whole subtree, each child pointing back to this
                // element.
                _elements.add(new Element(this, e));
            }
        }
        es = xe.elements("reference");
        if (es != null) {
            _references = new ArrayList<Reference>(es.size());
            for (XmlDoc.Element e : es) {
                _references.add(new Reference(this, e));
            }
        }
    }

    /**
     * Each child is copied with this new element as its parent, so the copy's nodes point into the
     * copy and not into the source tree.
     */
    private Element(Element parent, Element e) {
        super(e);
        _parent = parent;
        _minOccurs = e._minOccurs;
        _maxOccurs = e._maxOccurs;
        if (e._attributes != null) {
            for (Attribute a : e._attributes) {
                add(new Attribute(this, a));
            }
        }
        if (e._elements != null) {
            _elements = new ArrayList<Element>(e._elements.size());
            for (Element ce : e._elements) {
                _elements.add(new Element(this, ce));
            }
        }
        if (e._references != null) {
            _references = new ArrayList<Reference>(e._references.size());
            for (Reference r : e._references) {
                _references.add(new Reference(this, r));
            }
        }
    }

    static int occurs(String max) {
        if (max == null) {
            return 1;
        }
        if (max.equals("infinity")) {
            return Integer.MAX_VALUE;
        }
        // Any other text must be a decimal integer, otherwise NumberFormatException propagates out
        // of the XML constructor.
        return Integer.parseInt(max);
    }

    /**
     * A deep copy, without parent.
     */
    public Element copyOf() {
        // The null parent makes the copy a root.
        return new Element(null, this);
    }

    @Override
    public Element parent() {
        return _parent;
    }

    public int minOccurs() {
        return _minOccurs;
    }

    public void setMinOccurs(int min) {
        _minOccurs = min;
        // Called on every set, even when the value does not change.
        markModified();
    }

    public int maxOccurs() {
        return _maxOccurs;
    }

    public void setMaxOccurs(int max) {
        _maxOccurs = max;
        markModified();
    }

    /**
     * Null when there are none; likewise elements() and references().
     */
    public List<Attribute> attributes() {
        return _attributes;
    }

    public List<Element> elements() {
        return _elements;
    }

    public List<Reference> references() {
        return _references;
    }

    public void add(Attribute a) {
        // The list is created on the first add.
        if (_attributes == null) {
            _attributes = new ArrayList<Attribute>();
        }
        _attributes.add(a);
        markModified();
    }

    public void remove(Attribute a) {
        // markModified runs only when the attribute was present and was removed.
        if (_attributes != null && _attributes.remove(a)) {
            markModified();
        }
    }

    public boolean hasValue() {
        return value() != null;
    }

    public boolean hasSubElements() {
        return _elements != null && !_elements.isEmpty();
    }

    public boolean containsElementOrReference() {
        return hasSubElements() || (_references != null && !_references.isEmpty());
    }

    /**
     * Has attributes, elements or references.
     */
    public boolean hasSubNodes() {
        return containsElementOrReference() || (_attributes != null && !_attributes.isEmpty());
    }

    /**
     * The node at a path relative to this element: child names separated by slashes, the last step
     * may be an attribute ("a/b/@x"). Null if there is none.
     */
    public Node findByPath(String path) {
        Element e = this;
        // For "a/b/@x" the steps are a, b and @x: the walk moves to child a, then to its child b,
        // then returns b's attribute x. Empty steps from leading or doubled slashes are skipped,
        // so "/a//b" finds the same node as "a/b".
        String[] steps = path.split("/");
        for (int i = 0; i < steps.length; i++) {
            String s = steps[i];
            if (s.startsWith("@")) {
                // An attribute step ends the walk; unless it is the last step, the path finds
                // nothing.
                return i == steps.length - 1 ? e.attribute(s.substring(1)) : null;
            }
            if (!s.isEmpty()) {
                e = e.element(s);
                if (e == null) {
                    return null;
                }
            }
        }
        // An empty path, or one made only of slashes, returns this element.
        return e;
    }

    /**
     * The node for a path of document nodes below this element. Null if there is none.
     */
    public Node find(XmlNodePath p) {
        Element e = this;
        for (int i = 0; i < p.size(); i++) {
            XmlDoc.Node n = p.node(i);
            if (n instanceof XmlDoc.Attribute) {
                return i == p.size() - 1 ? e.attribute(n.qname()) : null;
            }
            // Matched by qualified name; each document node must match one child element in turn.
            e = e.element(n.qname());
            if (e == null) {
                return null;
            }
        }
        return e;
    }

    private Element element(String name) {
        return named(_elements, name);
    }

    private Attribute attribute(String name) {
        return named(_attributes, name);
    }

    /**
     * The first child with an exactly equal name wins, so a later duplicate is never found; a null
     * list gives null.
     */
    private static <N extends Node> N named(List<N> ns, String name) {
        if (ns != null) {
            for (N n : ns) {
                if (name.equals(n.name())) {
                    return n;
                }
            }
        }
        return null;
    }

    /**
     * Visits this element, then its attributes, references and (recursively) elements, until the
     * visitor returns false. Returns false if stopped.
     */
    public boolean visit(NodeVisitor nv) {
        // The order is this element, its attributes, its references, then each child element
        // depth-first; references are visited but not descended into.
        if (!nv.visit(this)) {
            return false;
        }
        if (_attributes != null) {
            for (Attribute a : _attributes) {
                if (!nv.visit(a)) {
                    return false;
                }
            }
        }
        if (_references != null) {
            for (Reference r : _references) {
                if (!nv.visit(r)) {
                    return false;
                }
            }
        }
        if (_elements != null) {
            for (Element e : _elements) {
                if (!e.visit(nv)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reports definition problems of this element's data type and its attributes' types, and with
     * descend, of every element below. Returns the report.
     */
    public Object validate(ValidationReport vr, boolean descend) {
        // References are not checked, and child elements are checked only when descend is true.
        if (type() != null) {
            type().validateDefinition(vr);
        }
        if (_attributes != null) {
            for (Attribute a : _attributes) {
                if (a.type() != null) {
                    a.type().validateDefinition(vr);
                }
            }
        }
        if (descend && _elements != null) {
            for (Element e : _elements) {
                e.validate(vr, true);
            }
        }
        return vr;
    }

    @Override
    public void save(XmlWriter w) throws Throwable {
        // type() is used without a null check, so a saved element needs a data type.
        // Integer.MAX_VALUE is written as "infinity", which occurs reads back to the same bound.
        w.push("element", new String[] { "name", name(), "type", type().name(), "min-occurs",
                String.valueOf(_minOccurs), "max-occurs",
                _maxOccurs == Integer.MAX_VALUE ? "infinity" : String.valueOf(_maxOccurs), "index",
                Boolean.toString(index()), "active", Boolean.toString(active()), "label", label() });
        if (description() != null) {
            w.add("description", description());
        }
        if (instructions() != null) {
            w.add("instructions", instructions());
        }
        // Restrictions come after description and instructions and before the value, attributes,
        // elements and references.
        type().saveRestrictions(w);
        if (value() != null) {
            value().save(w, type());
        }
        if (_attributes != null) {
            for (Attribute a : _attributes) {
                a.save(w);
            }
        }
        if (_elements != null) {
            for (Element e : _elements) {
                e.save(w);
            }
        }
        if (_references != null) {
            for (Reference r : _references) {
                r.save(w);
            }
        }
        // Closes the element opened by push, after all its children have been written.
        w.pop();
    }

    @Override
    public String toString() {
        // Returns only the name, not the path.
        return name();
    }

}
