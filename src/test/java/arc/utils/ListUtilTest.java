package arc.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ListUtilTest {

    @Test
    void nullListsAreCreatedOnAddAndTreatedAsEmpty() {
        List<String> l = ListUtil.addAllTo(null, new ArrayList<String>());
        assertNull(l);
        assertTrue(ListUtil.isEmpty(l));
        assertEquals(0, ListUtil.size(l));
        l = ListUtil.addTo(l, "a");
        l = ListUtil.addAllTo(l, Arrays.asList("b", "c"));
        l = ListUtil.addToIfNotAlready(l, "a");
        assertEquals(Arrays.asList("a", "b", "c"), l);
        List<String> fixed = ListUtil.list("x", "y");
        fixed.add("z"); // callers add to the list they get
        assertEquals(3, fixed.size());
    }

    @Test
    void equalsAndMove() {
        assertTrue(ListUtil.equals(null, null));
        assertFalse(ListUtil.equals(ListUtil.list("a"), null));
        assertTrue(ListUtil.equals(ListUtil.list("a", null), Arrays.asList("a", null)));
        assertFalse(ListUtil.equals(ListUtil.list("a", "b"), Arrays.asList("b", "a")));
        List<String> cols = ListUtil.list("a", "b", "c", "d");
        ListUtil.move(cols, 0, 2);
        assertEquals(Arrays.asList("b", "c", "a", "d"), cols);
        ListUtil.move(cols, 3, 0);
        assertEquals(Arrays.asList("d", "b", "c", "a"), cols);
    }

    @Test
    void transformAndFilter() throws Throwable {
        assertNull(Transform.transformNE(null, (Transformer<String, String>) s -> s));
        assertEquals(new ArrayList<>(), Transform.transformNE(new ArrayList<String>(), (Transformer<String, String>) s -> s));
        // Null results are left out; the predicate form transforms only what passes.
        assertEquals(Arrays.asList(1, 3), Transform.transform(Arrays.asList("1", "x", "3"), s -> s.equals("x") ? null : Integer.valueOf(s)));
        assertEquals(Arrays.asList("A"), Transform.transformNE(Arrays.asList("a", "b"), s -> s.equals("a"), (Transformer<String, String>) String::toUpperCase));
        assertEquals(Arrays.asList(2L), Transform.filter(Arrays.<Object>asList("a", 2L, 3), Long.class));
        assertEquals(Arrays.asList("bb"), Transform.filter(Arrays.asList("a", "bb"), s -> s.length() > 1));
        // Checked failures surface unchecked from the NE form.
        Exception cause = new Exception("bad");
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> Transform.transformNE(Arrays.asList("a"), (Transformer<String, String>) s -> { throw cause; }));
        assertSame(cause, e.getCause());
    }
}
