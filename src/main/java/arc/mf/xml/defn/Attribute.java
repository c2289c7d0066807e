/*
 * Attribute node in a definition tree: it belongs to a parent Element, has a minimum occurrence
 * that defaults to 1 and a fixed maximum of 1, and can be built from definition XML or copied from
 * another attribute. Its path is the parent path plus "/@name", and save writes it back as an
 * "attribute" element. Calls to setMinOccurs notify any listeners, whose list is only created when
 * the first one is added.
 */
package arc.mf.xml.defn;

import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Attribute extends Node {

    /**
     * Owning element; replaced by moveTo.
     */
    private Element _pe;

    private int _minOccurs = 1;

    private List<AttributeListener> _listeners;

    private final int MAX_OCCURANCE = 1;

    public Attribute(Element pe, String name) {

        super(name);
        _pe = pe;
    }

    /**
     * Reads the shared node data through super(xe, true), then the optional min-occurs attribute.
     */
    public Attribute(Element pe, XmlDoc.Element xe) throws Throwable {

        super(xe, true);

        _pe = pe;

        _minOccurs = xe.intValue("@min-occurs", 1);

        _listeners = null;
    }

    /**
     * Copy constructor that attaches the copy to pe; listeners are not carried over.
     */
    protected Attribute(Element pe, Attribute a) {

        super(a);
        _pe = pe;
        _minOccurs = a.minOccurs();
        _listeners = null;
    }

    @Override
    public Element parent() {

        return _pe;
    }

    public int minOccurs() {

        return _minOccurs;
    }

    public void setMinOccurs(int min) {

        _minOccurs = min;

        markModified();
    }

    public int maxOccurs() {

        return MAX_OCCURANCE;
    }

    @Override
    public String path() {

        // For example, parent path "/a/b" and name "id" give "/a/b/@id".
        return _pe.path() + "/@" + this.name();
    }

    public void addListener(AttributeListener l) {

        if (_listeners == null) {
            _listeners = new Vector<AttributeListener>();
        }
        _listeners.add(l);
    }

    public void removeListener(AttributeListener l) {

        if (_listeners == null) {
            return;
        }
        _listeners.remove(l);
    }

    @Override
    protected void markModified() {

        if (_listeners == null) {
            return;
        }

        // Iterates over a snapshot so a listener may add or remove listeners while being notified
        // without disturbing the loop.
        List<AttributeListener> nl = new ArrayList<AttributeListener>(_listeners);
        for (AttributeListener l : nl) {
            l.modified(this);
        }
    }

    /**
     * Detaches from the current parent first; _pe is set before newPrn.add, so parent() already
     * returns the new element during the add.
     */
    public void moveTo(Element newPrn) {

        assert newPrn != null : "A valid praent reference must be supplied";

        Element oldPrn = parent();

        if (oldPrn != null) {
            oldPrn.remove(this);
        }

        _pe = newPrn;
        newPrn.add(this);
    }

    /**
     * Matches only this attribute's exact path, since an attribute has no children to search.
     */
    public Node findByPath(String path) {

        if (path().equals(path)) {
            return this;
        }

        return null;
    }

    @Override
    public void save(XmlWriter w) throws Throwable {

        // min-occurs, index and active are written as strings; max-occurs is not written because
        // it is always 1.
        w.push("attribute", new String[] { "name", this.name(), "type", this.type().name(),
                "min-occurs", String.valueOf(_minOccurs), "index", Boolean.toString(this.index()),
                "active", Boolean.toString(this.active()), "label", this.label() });
        if (this.description() != null) {
            w.add("description", this.description());
        }
        if (this.instructions() != null) {
            w.add("instructions", this.instructions());
        }
        type().saveRestrictions(w);
        if (this.value() != null) {
            this.value().save(w, type());
        }
        w.pop();
    }

    @Override
    public String toString() {

        return "@" + name();
    }

}
