/*
 * Holds the selected distinct values for one node and builds an OR of equality clauses from them.
 * The field owns a DistinctValueListDataSource, built with this field, which views use to load
 * candidates; clearCache resets it. setValues copies the given list, turning null into an empty
 * list, and fires valueChanged. setInitialValue stores a single value without firing.
 */
package arc.mf.widgets.search.fields.distinctvalue;

import arc.mf.widgets.search.fields.Field;
import arc.mf.xml.defn.Node;
import arc.utils.CollectionUtil;
import arc.utils.ListUtil;
import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.List;

public class DistinctValueField extends Field {

    private List<DistinctValue> _values;
    private DistinctValueListDataSource _valueDataSource = new DistinctValueListDataSource(this);

    public DistinctValueField(Node node) {
        super(node);
    }


    public DistinctValueField(XmlDoc.Element e) throws Throwable {
        super(e);
    }


    public String where() {
        List<DistinctValue> vals = values();
        if (vals == null) {
            return null;
        }
        if (vals.size() == 0) {
            return null;
        }

        StringBuilder query = new StringBuilder();
        for (DistinctValue val : vals) {
            if (query.length() > 0) {
                query.append(" or ");
            }
            // For example, values "a" and "b" produce "(xpath(p) = A or xpath(p) = B)", where A
            // and B come from makeXPathValue for the field's data type.
            query.append("xpath(" + path() + ") = "
                    + makeXPathValue(val.value(), dataType()));
        }
        // The parentheses keep a multi-value OR grouped when it is joined with other clauses; a
        // single value is left bare.
        if (vals.size() > 1) {
            query.insert(0, "(");
            query.append(")");
        }
        return query.toString();
    }


    /**
     * Whether this field has a value set.
     */
    public boolean hasValueSet() {
        return (values() != null) && (values().size() != 0);
    }


    public void clearCache() {
        valueDataSource().clearCache();
    }


    public List<DistinctValue> values() {
        return _values;
    }


    public void setValues(List<DistinctValue> values)
            throws Throwable {

        if (values == null) {
            _values = new ArrayList<DistinctValue>();
        } else {
            _values = new ArrayList<DistinctValue>(values);
        }

        valueChanged();
    }


    public DistinctValueListDataSource valueDataSource() {
        return _valueDataSource;
    }


	/**
	 * Only the first selected value is returned, or null when the list is null or empty.
	 */
	@Override
	public Object value() {
		if (CollectionUtil.isEmpty(_values)) {
			return null;
		}
		return _values.get(0);
	}


	@Override
	public void setInitialValue(Object v) {
		if (v == null) {
			return;
		}
		if (v instanceof DistinctValue) {
			// This replaces the selection with a one-element list without calling valueChanged.
			_values = ListUtil.list((DistinctValue)v);
		}
	}

}
