/*
 * Two date comparisons, each carrying the query operator text it emits.
 */
package arc.mf.widgets.search;

public enum Operator {

    BEFORE("<"),

    AFTER(">=");

    private final String _queryOperator;

    Operator(String queryOperator) {
        _queryOperator = queryOperator;
    }

    public String queryOperator() {
        return _queryOperator;
    }
}
