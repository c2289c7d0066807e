package arc.utils;

import arc.exception.ThrowableUtil;

/**
 * A test on a value. doEval is eval without the checked failures: they surface unchecked.
 */
public interface Predicate<T>
{
    boolean eval(T value) throws Throwable;

    default boolean doEval(T value)
    {
        try
        {
            return eval(value);
        }
        catch (Throwable t)
        {
            throw ThrowableUtil.rethrowAsUnchecked(t);
        }
    }
}
