package arc.utils;

import java.util.Locale;

/**
 * Byte counts for people to read.
 */
public class DataSize
{
    private static final String[] UNITS = { "KB", "MB", "GB", "TB", "PB", "EB" };

    /**
     * Below 1024: "1 byte", "512 bytes". From 1024 on, in units of 1024 with one decimal place:
     * 1536 gives "1.5 KB", 1048576 gives "1.0 MB".
     */
    public static String bytesToString(long n)
    {
        if (n < 1024 && n > -1024)
        {
            return n + (n == 1 ? " byte" : " bytes");
        }
        // 1023.95 and more would print as "1024.0", so it moves on to the next unit.
        double v = n;
        int u = -1;
        while (u < 0 || (Math.abs(v) >= 1023.95 && u < UNITS.length - 1))
        {
            v /= 1024;
            u++;
        }
        return String.format(Locale.ROOT, "%.1f %s", v, UNITS[u]);
    }

    /**
     * Null gives null.
     */
    public static String bytesToString(Long n)
    {
        return n == null ? null : bytesToString(n.longValue());
    }
}
