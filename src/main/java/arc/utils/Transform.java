package arc.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import arc.exception.ThrowableUtil;

/**
 * Builds new lists from collections. A null collection gives null. Null results of a
 * transformer are left out of the list. The NE ("no exception") forms throw failures of the
 * transformer or predicate unchecked.
 */
public class Transform
{
    public static <A, B> List<B> transform(Collection<? extends A> c, Transformer<? super A, ? extends B> t)
            throws Throwable
    {
        return transform(c, null, t);
    }

    public static <A, B> List<B> transformNE(Collection<? extends A> c, Transformer<? super A, ? extends B> t)
    {
        return transformNE(c, null, t);
    }

    /**
     * Transforms the values for which p (when given) is true.
     */
    public static <A, B> List<B> transformNE(Collection<? extends A> c, Predicate<? super A> p,
            Transformer<? super A, ? extends B> t)
    {
        try
        {
            return transform(c, p, t);
        }
        catch (Throwable e)
        {
            throw ThrowableUtil.rethrowAsUnchecked(e);
        }
    }

    private static <A, B> List<B> transform(Collection<? extends A> c, Predicate<? super A> p,
            Transformer<? super A, ? extends B> t) throws Throwable
    {
        if (c == null)
        {
            return null;
        }
        List<B> r = new ArrayList<B>(c.size());
        for (A a : c)
        {
            if (p != null && !p.eval(a))
            {
                continue;
            }
            B b = t.transform(a);
            if (b != null)
            {
                r.add(b);
            }
        }
        return r;
    }

    /**
     * The values for which p is true.
     */
    public static <A> List<A> filter(Collection<? extends A> c, Predicate<? super A> p)
    {
        if (c == null)
        {
            return null;
        }
        List<A> r = new ArrayList<A>();
        for (A a : c)
        {
            if (p.doEval(a))
            {
                r.add(a);
            }
        }
        return r;
    }

    /**
     * The values that are instances of cls.
     */
    public static <A> List<A> filter(Collection<?> c, Class<A> cls)
    {
        if (c == null)
        {
            return null;
        }
        List<A> r = new ArrayList<A>();
        for (Object o : c)
        {
            if (cls.isInstance(o))
            {
                r.add(cls.cast(o));
            }
        }
        return r;
    }
}
