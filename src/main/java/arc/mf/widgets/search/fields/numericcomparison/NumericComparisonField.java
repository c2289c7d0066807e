/*
 * A search field that compares a numeric metadata element against a value the user enters, held as
 * text, using one comparison operator. It contributes an xpath condition only once a value is set,
 * and write stores the operator after the base field state so that the XML constructor can read it
 * back by enum name.
 */
package arc.mf.widgets.search.fields.numericcomparison;

import arc.mf.widgets.search.fields.Field;
import arc.mf.xml.defn.Node;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class NumericComparisonField extends Field {
	
	private NumericComparisonOperator _operator;

	private String _value;

	public NumericComparisonField(Node node) {
		super(node);
		_operator = NumericComparisonOperator.EQUAL_TO;
	}

	public NumericComparisonField(XmlDoc.Element e) throws Throwable {
		super(e);
		_operator = NumericComparisonOperator.valueOf(e.value("operator"));
	}

	@Override
	public String where() {
		if(_value==null)
			return null;
		// Produces "xpath(<path>) <operator> <value>", with the value formatted by makeXPathValue
		// for the field's data type.
		return "xpath("+path()+") "+operator().queryOperator()+" "+makeXPathValue(value(),dataType());
	}

	@Override
	public boolean hasValueSet() {
		return _value != null;
	}

	public NumericComparisonOperator operator() {
		return _operator;
	}

	public void setOperator(NumericComparisonOperator operator) throws Throwable {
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
		w.add("operator",operator());
	}

	/**
	 * Unlike setValue this does not call valueChanged; non-string values are ignored.
	 */
	public void setInitialValue(final Object v) {
		if(v==null)
			return;
		if(v instanceof String)
			_value = (String)v;
	}
}
