/*
 * Checks the query text that an operator builds from an xpath and a value. A plain comparison
 * quotes the value and escapes a single quote with a backslash, some citeable-id operators query
 * cid instead of the path, and the range operator turns a "range:" string into one or two bound
 * comparisons.
 */
package arc.mf.expr;

import static org.junit.jupiter.api.Assertions.*;

import arc.mf.dtype.CiteableIdType;
import arc.mf.dtype.DateType;
import arc.mf.dtype.IntegerType;
import arc.mf.dtype.StringType;

import org.junit.jupiter.api.Test;

class OperatorTest {

    @Test
    void plainOperatorsQuoteAndEscapeTheValue() {
        assertEquals("xpath(mf-note/note) = 'x'", StandardOperators.EQUALS.convertToQuery("mf-note/note", "x"));
        assertEquals("xpath(a/@n) starts with 'O\\'Brien'", StringType.STARTS_WITH.convertToQuery("a/@n", "O'Brien"));
        // "=" keeps the default form; the other citeable-id operators query cid whatever the path.
        assertEquals("xpath(p) = '1.5'", CiteableIdType.OPERATORS.get(0).convertToQuery("p", "1.5"));
        // The operator at index 2 ignores the path p and writes a cid query.
        assertEquals("cid in '1.5'", CiteableIdType.OPERATORS.get(2).convertToQuery("p", "1.5"));
    }

    @Test
    void rangeBecomesBoundComparisons() {
        // The last operator of the integer type is the shared RangeOperator.DEFAULT.
        Operator r = IntegerType.DEFAULT.operators().get(IntegerType.DEFAULT.operators().size() - 1);
        assertSame(RangeOperator.DEFAULT, r);
        // "[" gives >= and ")" gives <; the two bounds are joined with and.
        assertEquals("xpath(n) >= '1' and xpath(n) < '5'", r.convertToQuery("n", "range:[1,5)"));
        assertEquals("xpath(n) > 'a\\'b'", r.convertToQuery("n", "range:(a'b"));
        // An empty lower bound leaves only the upper comparison, and "range:" with no bounds
        // becomes has value.
        assertEquals("xpath(n) <= '5'", r.convertToQuery("n", "range:(,5]"));
        assertEquals("xpath(n) has value", r.convertToQuery("n", "range:"));
        Operator dr = DateType.OPERATORS.get(DateType.OPERATORS.size() - 1);
        assertEquals("xpath(d) >= '01-Jan-2020' and xpath(d) <= '31-Dec-2020'",
                dr.convertToQuery("d", "range:[01-Jan-2020,31-Dec-2020]"));
        // A value without the range: prefix is rejected.
        assertThrows(IllegalArgumentException.class, () -> r.convertToQuery("n", "5"));
    }

}
