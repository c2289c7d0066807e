package arc.clock;

public class SystemClock
{
    /**
     * The current time in milliseconds since 1970-01-01 UTC.
     */
    public static long currentTimeMillis()
    {
        return System.currentTimeMillis();
    }
}
