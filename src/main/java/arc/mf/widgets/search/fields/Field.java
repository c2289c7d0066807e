/*
 * Base for one search condition on a metadata path. It records the node's path and data type, is
 * owned by at most one SearchFilter, and leaves the condition text and value handling to
 * subclasses. A change is reported through valueChanged, which tells the owner first and then the
 * field's own listeners. write stores path and data type under the element names the XmlDoc
 * constructor reads back.
 */
package arc.mf.widgets.search.fields;

import arc.gui.util.Callback;
import arc.mf.widgets.search.SearchFilter;
import arc.mf.xml.defn.Node;
import arc.utils.StringUtil;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.ArrayList;
import java.util.List;

public abstract class Field {

    private SearchFilter _owner;

    private String _path;

    private String _dataType;

    private List<Callback<Field>> _valueChangedListeners;

    public Field(Node node) {
        _valueChangedListeners = new ArrayList<Callback<Field>>();
        if (node == null) {
            throw new NullPointerException("node cannot be null");
        }
        _path = node.path();
        _dataType = node.type().name();
    }

    public Field(XmlDoc.Element e) throws Throwable {
        _valueChangedListeners = new ArrayList<Callback<Field>>();
        if (e == null) {
            throw new NullPointerException("e cannot be null");
        }
        _path = e.value("xpath");
        _dataType = e.value("datatype");
    }

    public SearchFilter owner() {
        return _owner;
    }

    public void setOwner(SearchFilter owner) {
        _owner = owner;
    }

    public String path() {
        return _path;
    }

    public String dataType() {
        return _dataType;
    }

    public void write(XmlWriter w) throws Throwable {
        w.add("xpath", path());
        w.add("datatype", dataType());
    }

    public abstract String where();

    public abstract boolean hasValueSet();

    /**
     * The default has nothing to clear; SearchFilter calls this when another field or the external
     * query changes.
     */
    public void clearCache() {

    }

    /**
     * Types long and integer are inserted as they are; any other type is wrapped in single quotes
     * after escapeSingleQuotes. The choice follows this field's own dataType().
     */
    protected String makeXPathValue(String value, String dataType) {
        if (dataType().equals("long") || dataType().equals("integer")) {
            return value;
        } else {
            return "'" + StringUtil.escapeSingleQuotes(value) + "'";
        }
    }

    protected void valueChanged() throws Throwable {
        // The owner goes first, so sibling caches are cleared before this field's own listeners
        // run.
        if (owner() != null) {
            owner().onValueChanged(this);
        }
        for (Callback<Field> listener : _valueChangedListeners) {
            listener.execute(this);
        }
    }

    public void addValueChangedListener(Callback<Field> listener) {
        _valueChangedListeners.add(listener);
    }

    public void removeValueChangedListener(Callback<Field> listener) {
        _valueChangedListeners.remove(listener);
    }

    public abstract void setInitialValue(Object value);

    public abstract Object value();
}
