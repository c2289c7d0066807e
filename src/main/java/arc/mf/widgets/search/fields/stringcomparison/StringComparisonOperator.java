package arc.mf.widgets.search.fields.stringcomparison;

/**
 * The comparisons a text search field can make, with the operator each puts in the query.
 */
public enum StringComparisonOperator {

	STARTS_WITH("starts with"),

	ENDS_WITH("ends with"),

	CONTAINS("contains"),

	EQ("="),

	GT(">"),

	GTE(">="),

	LT("<"),

	LTE("<=");

	private final String _queryOperator;

	StringComparisonOperator(String queryOperator) {
		_queryOperator = queryOperator;
	}

	public String queryOperator() {
		return _queryOperator;
	}
}
