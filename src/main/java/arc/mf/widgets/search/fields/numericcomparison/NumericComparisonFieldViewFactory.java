/*
 * Builds numeric comparison views preset with one operator and supplies the display name,
 * description and accepted operator phrase for that operator. The create path makes a field for
 * the node, applies the operator and any string starting value, and wraps the field in a view. The
 * restore path rebuilds a view from XML whatever operator this factory holds.
 */
package arc.mf.widgets.search.fields.numericcomparison;

import arc.mf.widgets.search.fields.FieldView;
import arc.mf.widgets.search.fields.FieldViewFactory;
import arc.mf.xml.defn.Node;
import arc.utils.StringUtil;
import arc.xml.XmlDoc;

public class NumericComparisonFieldViewFactory implements FieldViewFactory {

	private NumericComparisonFieldFactory _fieldFactory;
	private NumericComparisonOperator _operator;

	/**
	 * A null operator is rejected up front, because every switch below depends on it.
	 */
	public NumericComparisonFieldViewFactory(NumericComparisonOperator operator) {
		if(operator==null) {
			throw new NullPointerException("operator");
		}
		_fieldFactory = new NumericComparisonFieldFactory();
		_operator = operator;
	}

	public FieldView restore(XmlDoc.Element e) throws Throwable
	{
		return new NumericComparisonFieldView(e);
	}

	public FieldView create(Node node, final Object initialValue) throws Throwable
	{
		NumericComparisonField field = fieldFactory().create(node);
		// setOperator notifies a value change; setInitialValue then stores the value without
		// notifying.
		field.setOperator(_operator);
		field.setInitialValue(initialValue);
		// The view constructor copies the field's starting value into its text box.
		return new NumericComparisonFieldView(field);
	}

    public String persistenceKey() {
    	return NumericComparisonFieldView.PERSISTENCE_KEY;
    }

	public NumericComparisonFieldFactory fieldFactory()
	{
		return _fieldFactory;
	}

	@Override
	public String name() {
		// The switches in name and description return null only for an operator outside the five
		// listed.
		switch(_operator) {
		case LESS_THAN:
			return "Less than <numeric value>";
		case LESS_THAN_EQUAL_TO:
			return "Less than or equal to <numeric value>";
		case GREATER_THAN:
			return "Greater than <numeric value>";
		case GREATER_THAN_EQUAL_TO:
			return "Greater than or equal to <numeric value>";
		case EQUAL_TO:
			return "Equal to <numeric value>";
		}
		return null;
	}

	@Override
	public String description() {
		switch(_operator) {
		case LESS_THAN:
			return "The filter will return assets where the numeric field is less than the selected value.";
		case LESS_THAN_EQUAL_TO:
			return "The filter will return assets where the numeric field is less than or equal to the selected value.";
		case GREATER_THAN:
			return "The filter will return assets where the numeric field is greater than the selected value.";
		case GREATER_THAN_EQUAL_TO:
			return "The filter will return assets where the numeric field is greater than or equal to the selected value.";
		case EQUAL_TO:
			return "The filter will return assets where the numeric field is equal to the selected value.";
		}
		return null;
	}

	/**
	 * Returns the operator's toString, not the readable wording used by name.
	 */
	@Override
	public String operator()
	{
		return _operator.toString();
	}

	@Override
	public boolean acceptsAsOperator(String op)
	{
		// A null phrase never matches; otherwise the phrase is compared with this factory's
		// operator wording through StringUtil.compareAsTokens.
		if(op==null) {
			return false;
		}
		switch (_operator)
		{
		case LESS_THAN:
			return StringUtil.compareAsTokens(op, "Less than", false);
		case LESS_THAN_EQUAL_TO:
			return StringUtil.compareAsTokens(op, "Less than or equal to", false);
		case GREATER_THAN:
			return StringUtil.compareAsTokens(op, "Greater than", false);
		case GREATER_THAN_EQUAL_TO:
			return StringUtil.compareAsTokens(op, "Greater than or equal to", false);
		case EQUAL_TO:
			return StringUtil.compareAsTokens(op, "Equal to", false);
		}
		return false;
	}

}
