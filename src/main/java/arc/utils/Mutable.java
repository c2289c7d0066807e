package arc.utils;

/**
 * arc.mf.client.util.Mutable that can also compare its value.
 */
public class Mutable<T> extends arc.mf.client.util.Mutable<T>
{
    public Mutable(T value)
    {
        super(value);
    }

    /**
     * Null-safe: true when the value equals v.
     */
    public boolean valueEquals(T v)
    {
        return ObjectUtil.equals(value(), v);
    }
}
