/*
 * Covers Transform's mapping and filtering helpers over lists. Null input gives null, empty input
 * gives an empty list, and null results of the mapping are dropped. filter keeps either the
 * instances of a class or the elements passing a predicate. transformNE wraps a checked exception
 * from the function in a RuntimeException that keeps the original as its cause.
 */
package arc.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class TransformTest {

    @Test
    void transformAndFilter() throws Throwable {
        assertNull(Transform.transformNE(null, s -> s));
        assertEquals(new ArrayList<>(), Transform.transformNE(new ArrayList<String>(), s -> s));
        // Null results are left out; the predicate form transforms only what passes.
        assertEquals(Arrays.asList(1, 3), Transform.transform(Arrays.asList("1", "x", "3"), s -> s.equals("x") ? null : Integer.valueOf(s)));
        assertEquals(Arrays.asList("A"), Transform.transformNE(Arrays.asList("a", "b"), s -> s.equals("a"), String::toUpperCase));
        // 3 is an Integer, so only 2L is kept.
        assertEquals(Arrays.asList(2L), Transform.filter(Arrays.<Object>asList("a", 2L, 3), Long.class));
        assertEquals(Arrays.asList("bb"), Transform.filter(Arrays.asList("a", "bb"), s -> s.length() > 1));
        // Checked failures surface unchecked from the NE form.
        Exception cause = new Exception("bad");
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> Transform.transformNE(Arrays.asList("a"), s -> { throw cause; }));
        assertSame(cause, e.getCause());
    }
}
