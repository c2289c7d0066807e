/*
 * Reads a reference node from a definition element and writes it back in the same form. The @type
 * text is kept apart from the node's data type, and the element's text is the referenced
 * definition.
 */
package arc.mf.xml.defn;

import arc.mf.dtype.DocType;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

/**
 * A reference within an element to another definition (e.g. a document type):
 * <code>&lt;reference name="n" type="document" min-occurs=".." max-occurs=".."&gt;ns:type&lt;/reference&gt;</code>.
 */
public class Reference extends Node {

    private Element _parent;
    private String _refType;
    private String _ref;
    private int _minOccurs;
    private int _maxOccurs;

    public Reference(Element parent, XmlDoc.Element xe) throws Throwable {
        super(xe.value("@name"));
        // The data type is always the default document type, whatever @type says; @type is kept
        // only for saving.
        setDataType(DocType.DEFAULT);
        _parent = parent;
        _refType = xe.value("@type");
        _ref = xe.value();
        _minOccurs = xe.intValue("@min-occurs", 1);
        _maxOccurs = Element.occurs(xe.value("@max-occurs"));
    }

    /**
     * Copies r's fields but attaches the copy to the given parent, so its path follows that
     * parent.
     */
    Reference(Element parent, Reference r) {
        super(r);
        _parent = parent;
        _refType = r._refType;
        _ref = r._ref;
        _minOccurs = r._minOccurs;
        _maxOccurs = r._maxOccurs;
    }

    @Override
    public Element parent() {
        return _parent;
    }

    /**
     * The referenced definition, e.g. a document type name.
     */
    public String reference() {
        return _ref;
    }

    @Override
    public void save(XmlWriter w) throws Throwable {
        // A max-occurs of Integer.MAX_VALUE is written as infinity; other counts are written as
        // decimal text.
        w.add("reference", new String[] { "name", name(), "type", _refType, "min-occurs", String.valueOf(_minOccurs),
                "max-occurs", _maxOccurs == Integer.MAX_VALUE ? "infinity" : String.valueOf(_maxOccurs) }, _ref);
    }

}
