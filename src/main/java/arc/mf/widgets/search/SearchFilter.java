/*
 * Holds the set of search fields and combines their conditions into one query joined by "and".
 * Fields are attached through addField, which makes this filter their owner. When a field's value
 * changes it calls onValueChanged, which clears the other fields' caches and then notifies the
 * filter's listeners. An external query string can also be set; this clears every field's cache
 * without notifying listeners.
 */
package arc.mf.widgets.search;

import arc.gui.util.Callback;
import arc.mf.widgets.search.fields.Field;
import arc.mf.xml.defn.Attribute;
import arc.mf.xml.defn.Element;
import arc.mf.xml.defn.Node;
import arc.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchFilter {

    public static final String WHERE_TYPE = "quicksearch";

    public static enum CanAddResult {
        OK, DUPLICATE, INVALID_DATATYPE
    }

    /**
     * If the given node can be added to this filter, returns OK, otherwise
     * returns one of the other values.
     */
    public CanAddResult canAdd(Node node) {
        // The type check runs first, so a node of the wrong type is reported as INVALID_DATATYPE
        // even when its path is already present.
        if (!isNodeTypeOk(node)) {
            return CanAddResult.INVALID_DATATYPE;
        }
        // A duplicate is a field with an equal path string; the data type is not compared.
        for (Field existingField : fields()) {
            if (existingField.path().equals(node.path())) {
                return CanAddResult.DUPLICATE;
            }
        }
        return CanAddResult.OK;
    }

    /**
     * Accepts leaf elements with no sub-elements and attributes; an element with children or any
     * other node kind is rejected.
     */
    private boolean isNodeTypeOk(Node node) {
        if (node instanceof Element) {
            Element element = (Element) node;
            return !element.hasSubElements();
        } else if (node instanceof Attribute) {
            return true;
        }
        return false;
    }

    private List<Field> _fields;

    private List<Callback<SearchFilter>> _valueChangedListeners;

    private String _externalQuery;

    public SearchFilter() {
        _fields = new ArrayList<Field>();
        _valueChangedListeners = new ArrayList<Callback<SearchFilter>>();
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<Field> fields() {
        return _fields;
    }

    public void addValueChangedListener(Callback<SearchFilter> listener) {
        _valueChangedListeners.add(listener);
    }

    public void removeValueChangedListener(Callback<SearchFilter> listener) {
        _valueChangedListeners.remove(listener);
    }

    /**
     * A field belongs to one filter at a time, so its owner must be null, as it is after
     * removeField or clear.
     */
    public void addField(Field field) {
        if (field == null) {
            throw new NullPointerException();
        }
        if (field.owner() != null) {
            throw new IllegalArgumentException("field already has a parent");
        }
        _fields.add(field);
        field.setOwner(this);
    }

    public void removeField(Field field) throws Throwable {
        if (field == null) {
            throw new NullPointerException("field");
        }
        if (field.owner() != this) {
            throw new IllegalArgumentException("field doesn't belong to this filter");
        }
        _fields.remove(field);
        field.setOwner(null);
        // Listeners are told only if the removed field had a value, since only then does the
        // combined query change.
        if (field.hasValueSet()) {
            onValueChanged(field);
        }
    }

    /**
     * The changed field keeps its cache while every other field's cache is cleared; listeners then
     * run in the order they were added.
     */
    public void onValueChanged(Field changedField) throws Throwable {
        for (Field field : fields()) {
            if (field != changedField) {
                field.clearCache();
            }
        }
        for (Callback<SearchFilter> listener : _valueChangedListeners) {
            listener.execute(this);
        }
    }

    /**
     * Returns a single String combining the queries of all fields, or null if
     * none has a query.
     */
    public String selectedValueQuery() {
        return selectedValueQuery(null);
    }

    /**
     * Returns a single String combining the queries of all fields, ignoring a
     * particular field when generating the query.
     *
     * @param exceptField The field to exclude. If null, all field values will
     *            be included in the returned query.
     */
    public String selectedValueQuery(Field exceptField) {
        // Example: fields whose where() gives "a > 1", null and "b = 'x'" produce "a > 1 and b =
        // 'x'". Null results are skipped, so no stray "and" appears.
        StringBuilder query = new StringBuilder();
        for (Field field : fields()) {
            if (field != exceptField) {
                String fieldQuery = field.where();
                if (fieldQuery != null) {
                    if (query.length() > 0) {
                        query.append(" and ");
                    }
                    query.append(fieldQuery);
                }
            }
        }
        // With no fields, or none with a condition, the result is null rather than an empty
        // string.
        if (query.length() == 0) {
            return null;
        }
        return query.toString();
    }

    public void onExternalFilterChanged(String query) {
        // An unchanged query returns early, so caches survive repeated calls with the same value.
        if (StringUtil.equals(_externalQuery, query)) {
            return;
        }
        _externalQuery = query;
        for (Field field : fields()) {
            field.clearCache();
        }
    }

    /**
     * Detaches every field so each can be added to another filter; listeners are not notified.
     */
    public void clear() {
        for (Field field : _fields) {
            field.setOwner(null);
        }
        _fields.clear();
    }

    public boolean hasValue() {
        if (_fields == null) {
            return false;
        }
        for (Field f : _fields) {
            if (f.hasValueSet()) {
                return true;
            }
        }
        return false;
    }

    public String externalQuery() {
        return _externalQuery;
    }
}
