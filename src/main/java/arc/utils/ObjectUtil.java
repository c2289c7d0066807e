package arc.utils;

public class ObjectUtil
{
    /**
     * Null-safe equality: two nulls are equal, a null never equals a non-null.
     */
    public static boolean equals(Object a, Object b)
    {
        return java.util.Objects.equals(a, b);
    }
}
