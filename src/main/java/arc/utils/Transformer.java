package arc.utils;

/**
 * Converts one value into another. Implementations may fail with any Throwable.
 */
public interface Transformer<T, U>
{
    U transform(T input) throws Throwable;
}
