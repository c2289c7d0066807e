/*
 * Null-tolerant collection checks: a null collection counts as empty and contains nothing, so
 * callers skip their own null tests.
 */
package arc.utils;

import java.util.Collection;

public class CollectionUtil
{
    public static boolean isEmpty(Collection<?> c)
    {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c)
    {
        return !isEmpty(c);
    }

    /**
     * False for a null collection.
     */
    public static boolean contains(Collection<?> c, Object o)
    {
        return c != null && c.contains(o);
    }
}
