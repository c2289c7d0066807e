package arc.mf.widgets.search.fields.stringcomparison;

import arc.mf.widgets.search.fields.Field;
import arc.mf.xml.defn.Node;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

/**
 * Search field that compares a text metadata value against one entered value using a comparison
 * operator.
 */
public class StringComparisonField extends Field {

	private StringComparisonOperator _operator;

	private String _value;

	public StringComparisonField(Node node) {
		super(node);
		_operator = StringComparisonOperator.EQ;
	}

	/**
	 * The operator is read back by enum name, as written by write.
	 */
	public StringComparisonField(XmlDoc.Element e) throws Throwable {
		super(e);
		_operator = StringComparisonOperator.valueOf(e.value("operator"));
	}

	/**
	 * With no value set, the field adds no condition to the query. For example "starts with" and
	 * "ab" give xpath(p) starts with 'ab'.
	 */
	@Override
	public String where() {
		if (_value == null) {
			return null;
		}
		return "xpath(" + path() + ") " + operator().queryOperator() + " " + makeXPathValue(value(), dataType());
	}

	@Override
	public boolean hasValueSet() {
		return _value != null;
	}

	public StringComparisonOperator operator() {
		return _operator;
	}

	public void setOperator(StringComparisonOperator operator) throws Throwable {
		_operator = operator;
		valueChanged();
	}

	@Override
	public String value() {
		return _value;
	}

	public void setValue(String value) throws Throwable {
		_value = value;
		valueChanged();
	}

	public void write(XmlWriter w) throws Throwable {
		super.write(w);
		w.add("operator", operator());
	}

	/**
	 * Non-string values are ignored. Unlike setValue, this does not call valueChanged.
	 */
	public void setInitialValue(final Object v) {
		if (v instanceof String) {
			_value = (String) v;
		}
	}
}
