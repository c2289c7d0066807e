package arc.mf.xml.defn;

import arc.mf.dtype.DataType;
import arc.mf.dtype.DataTypeRegistry;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

/**
 * A node of a metadata definition tree (element, attribute or reference), parsed from a definition
 * such as
 * <code>&lt;element name="a" type="string" label=".." index=".." active=".."&gt;&lt;description/&gt;&lt;instructions/&gt;&lt;value as="default"&gt;v&lt;/value&gt;...</code>.
 * The data type is built from the definition element (its restrictions), by the type named in
 * <code>@type</code>; without one, an element holding elements, attributes or references is a
 * document and anything else a string.
 */
public abstract class Node {

    private String _name;
    private DataType _type;
    private String _label;
    private String _description;
    private String _instructions;
    private boolean _index;
    private boolean _active;
    private Value _value;

    protected Node(String name) {
        _name = name;
        _active = true;
    }

    protected Node(XmlDoc.Element xe, boolean attribute) throws Throwable {
        _name = xe.value("@name");
        String type = xe.value("@type");
        if (type == null) {
            boolean complex = !attribute && (xe.elementExists("element") || xe.elementExists("attribute")
                    || xe.elementExists("reference"));
            type = complex ? "document" : "string";
        }
        _type = DataTypeRegistry.isRegisteredType(type) ? DataTypeRegistry.instantiate(type, xe)
                : DataTypeRegistry.instantiate("string", xe);
        _label = xe.value("@label");
        _index = xe.booleanValue("@index", false);
        _active = xe.booleanValue("@active", true);
        _description = xe.value("description");
        _instructions = xe.value("instructions");
        XmlDoc.Element ve = xe.element("value");
        _value = ve == null ? null : new Value(ve, _type);
    }

    protected Node(Node n) {
        _name = n._name;
        _type = n._type;
        _label = n._label;
        _description = n._description;
        _instructions = n._instructions;
        _index = n._index;
        _active = n._active;
        _value = n._value;
    }

    public abstract Element parent();

    public abstract void save(XmlWriter w) throws Throwable;

    /**
     * Called after every change. Does nothing unless overridden.
     */
    protected void markModified() {
    }

    public String name() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
        markModified();
    }

    /**
     * The parent's path, a slash and the name; a node without parent has its name as path.
     */
    public String path() {
        Element pe = parent();
        return pe == null ? _name : pe.path() + "/" + _name;
    }

    public DataType type() {
        return _type;
    }

    public void setDataType(DataType type) {
        _type = type;
        markModified();
    }

    public String label() {
        return _label;
    }

    public void setLabel(String label) {
        _label = label;
        markModified();
    }

    /**
     * The label, or else the name (with its first letter upper-cased if capitalise).
     */
    public String labelOrName(boolean capitalise) {
        if (_label != null) {
            return _label;
        }
        if (!capitalise || _name == null || _name.isEmpty()) {
            return _name;
        }
        return Character.toUpperCase(_name.charAt(0)) + _name.substring(1);
    }

    public String description() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
        markModified();
    }

    public String instructions() {
        return _instructions;
    }

    public void setInstructions(String instructions) {
        _instructions = instructions;
        markModified();
    }

    public boolean index() {
        return _index;
    }

    public boolean active() {
        return _active;
    }

    public Value value() {
        return _value;
    }

    public void setValue(Value value) {
        _value = value;
        markModified();
    }

}
