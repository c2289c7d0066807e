package arc.mf.expr;

import arc.utils.StringUtil;

/**
 * A query operator (e.g. "=", "starts with") with a description for the user. By default a
 * condition is written <code>xpath(PATH) OP 'VALUE'</code>; operators with another form override
 * convertToQuery.
 */
public class Operator {

    private String _op;
    private String _description;

    public Operator(String op, String description) {
        _op = op;
        _description = description;
    }

    /**
     * Single quotes in the value are escaped with a backslash, e.g. "xpath(a) = 'O\'Brien'".
     */
    public String convertToQuery(String path, String value) {
        return "xpath(" + path + ") " + _op + " '" + StringUtil.escapeSingleQuotes(value) + "'";
    }

    @Override
    public String toString() {
        return _op;
    }

}
