package arc.utils;

public class ObjectUtil
{
    /**
     * Null-safe equality: two nulls are equal, a null never equals a non-null.
     */
    public static boolean equals(Object a, Object b)
    {
        if (a == b)
        {
            return true;
        }
        if (a == null || b == null)
        {
            return false;
        }
        return a.equals(b);
    }
}
