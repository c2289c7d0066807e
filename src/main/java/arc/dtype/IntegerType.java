package arc.dtype;

public class IntegerType
{
    /**
     * The decimal integer in s (surrounding whitespace allowed); anything else throws
     * NumberFormatException.
     */
    public static int intValue(String s)
    {
        return Integer.parseInt(s.trim());
    }
}
