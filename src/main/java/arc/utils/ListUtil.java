package arc.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * List helpers that treat a null list as empty. The add methods create the list when it is null
 * and return it, so callers write "l = ListUtil.addTo(l, x)".
 */
public class ListUtil
{
    /**
     * A new modifiable list of the given values (null for a null array).
     */
    @SafeVarargs
    public static <T> List<T> list(T... values)
    {
        if (values == null)
        {
            return null;
        }
        return new ArrayList<T>(Arrays.asList(values));
    }

    public static boolean isEmpty(List<?> l)
    {
        return l == null || l.isEmpty();
    }

    public static boolean isNotEmpty(List<?> l)
    {
        return !isEmpty(l);
    }

    public static int size(List<?> l)
    {
        return l == null ? 0 : l.size();
    }

    public static <T> List<T> addTo(List<T> l, T value)
    {
        if (l == null)
        {
            l = new ArrayList<T>();
        }
        l.add(value);
        return l;
    }

    public static <T> List<T> addToIfNotAlready(List<T> l, T value)
    {
        if (l != null && l.contains(value))
        {
            return l;
        }
        return addTo(l, value);
    }

    /**
     * Adds every value of c to l. A null or empty c leaves l as it is (possibly null).
     */
    public static <T> List<T> addAllTo(List<T> l, Collection<? extends T> c)
    {
        if (c == null || c.isEmpty())
        {
            return l;
        }
        if (l == null)
        {
            l = new ArrayList<T>(c.size());
        }
        l.addAll(c);
        return l;
    }

    public static <T> List<T> add(List<T> l, List<? extends T> values)
    {
        return addAllTo(l, values);
    }

    /**
     * A new list holding the values of c; null for a null collection.
     */
    public static <T> List<T> copyOf(Collection<T> c)
    {
        if (c == null)
        {
            return null;
        }
        return new ArrayList<T>(c);
    }

    public static <T> List<T> duplicate(List<T> l)
    {
        return copyOf(l);
    }

    /**
     * Same size and equal values in the same order. A null list equals only a null list.
     */
    public static boolean equals(List<?> a, List<?> b)
    {
        return ObjectUtil.equals(a, b);
    }

    /**
     * Moves the value at index from to index to, shifting the values in between.
     */
    public static <T> void move(List<T> l, int from, int to)
    {
        if (from == to)
        {
            return;
        }
        T v = l.remove(from);
        l.add(to, v);
    }
}
