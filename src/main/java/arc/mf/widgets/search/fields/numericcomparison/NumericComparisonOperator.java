package arc.mf.widgets.search.fields.numericcomparison;

/**
 * The comparisons a numeric search field can make, with the operator each puts in the query.
 */
public enum NumericComparisonOperator {

	GREATER_THAN(">"),

	GREATER_THAN_EQUAL_TO(">="),

	LESS_THAN("<"),

	LESS_THAN_EQUAL_TO("<="),

	EQUAL_TO("=");

	private final String _queryOperator;

	NumericComparisonOperator(String queryOperator) {
		_queryOperator = queryOperator;
	}

	public String queryOperator() {
		return _queryOperator;
	}
}
