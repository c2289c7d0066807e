package arc.mf.widgets.search.fields.stringcomparison;

import arc.mf.widgets.search.fields.FieldView;
import arc.mf.widgets.search.fields.FieldViewFactory;
import arc.mf.xml.defn.Node;
import arc.utils.StringUtil;
import arc.xml.XmlDoc;

/**
 * Creates text comparison views that share one fixed operator, so each operator needs its own
 * factory instance.
 */
public class StringComparisonFieldViewFactory implements FieldViewFactory {

	private StringComparisonFieldFactory _fieldFactory;
	private StringComparisonOperator _operator;

	public StringComparisonFieldViewFactory(StringComparisonOperator operator) {
		if (operator == null) {
			throw new NullPointerException("operator");
		}
		_fieldFactory = new StringComparisonFieldFactory();
		_operator = operator;
	}

	/**
	 * The words for an operator, as used in labels and accepted as the operator of a saved search,
	 * e.g. "starts with" or "less than or equal to".
	 */
	static String words(StringComparisonOperator op) {
		switch (op) {
		case STARTS_WITH:
			return "starts with";
		case ENDS_WITH:
			return "ends with";
		case CONTAINS:
			return "contains";
		case EQ:
			return "equal to";
		case GT:
			return "greater than";
		case GTE:
			return "greater than or equal to";
		case LT:
			return "less than";
		default:
			return "less than or equal to";
		}
	}

	public FieldView restore(XmlDoc.Element e) throws Throwable {
		return new StringComparisonFieldView(e);
	}

	public FieldView create(Node node, final Object initialValue) throws Throwable {
		StringComparisonField field = fieldFactory().create(node);
		// Replaces the EQ default that a new field starts with.
		field.setOperator(_operator);
		field.setInitialValue(initialValue);
		return new StringComparisonFieldView(field);
	}

	public String persistenceKey() {
		return StringComparisonFieldView.PERSISTENCE_KEY;
	}

	public StringComparisonFieldFactory fieldFactory() {
		return _fieldFactory;
	}

	@Override
	public String name() {
		String w = words(_operator);
		return Character.toUpperCase(w.charAt(0)) + w.substring(1) + " <text value>";
	}

	@Override
	public String description() {
		return "The filter will return assets where the text field " + (_operator == StringComparisonOperator.STARTS_WITH
				|| _operator == StringComparisonOperator.ENDS_WITH || _operator == StringComparisonOperator.CONTAINS
						? words(_operator) : "is " + words(_operator))
				+ " the entered value.";
	}

	@Override
	public String operator() {
		return _operator.toString();
	}

	@Override
	public boolean acceptsAsOperator(String op) {
		if (op == null) {
			return false;
		}
		return StringUtil.compareAsTokens(op, words(_operator), false);
	}

}
