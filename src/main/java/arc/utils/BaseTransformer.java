/*
 * Makes transform rethrow any Throwable raised by doTransform as an unchecked exception through
 * ThrowableUtil.
 */
package arc.utils;

import arc.exception.ThrowableUtil;

public abstract class BaseTransformer<IN, OUT> implements Transformer<IN, OUT>
{
    @Override
    public final OUT transform(IN input)
    {
        try
        {
            return (doTransform(input));
        }
        catch (Throwable t)
        {
            throw ThrowableUtil.rethrowAsUnchecked(t);
        }
    }

    protected abstract OUT doTransform(IN input) throws Throwable;
}
