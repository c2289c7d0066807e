/*
 * Null-tolerant tests on Boolean. isTrue treats null as false and isFalse treats null as true,
 * while both setAnd variants return false for null.
 */
package arc.utils;

public class BooleanUtil
{
    public static boolean isTrue(Boolean b)
    {
        if (b == null)
        {
            return false;
        }
        return b.booleanValue();
    }
    
    public static boolean isFalse(Boolean b)
    {
        if (b == null)
        {
            return true;
        }
        return !b.booleanValue();
    }
    
    public static boolean setAndIsTrue(Boolean b)
    {
        if (b == null)
        {
            return false;
        }
        return b.booleanValue();
    }
    
    public static boolean setAndIsFalse(Boolean b)
    {
        if (b == null)
        {
            return false;
        }
        return !b.booleanValue();
    }
    
    public static int countTrue(Boolean... bs)
    {
        int nb = 0;
        for (Boolean b : bs)
        {
            if (isTrue(b))
            {
                nb++;
            }
        }
        return nb;
    }
    
    /**
     * Counts through isFalse, so nulls count: countFalse(true, null, false) is 2, while countTrue
     * gives 1.
     */
    public static int countFalse(Boolean... bs)
    {
        int nb = 0;
        for (Boolean b : bs)
        {
            if (isFalse(b))
            {
                nb++;
            }
        }
        return nb;
    }
    
    
}
