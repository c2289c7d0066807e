package arc.utils;

import java.util.Iterator;

public class StringUtil
{
    public static boolean isEmptyOrNull(String s)
    {
        return s == null || s.isEmpty();
    }

    public static boolean isEmptyOrNullOrWhitespace(String s)
    {
        return s == null || s.trim().isEmpty();
    }

    public static boolean hasValue(String s)
    {
        return !isEmptyOrNull(s);
    }

    public static boolean hasValueIgnoringWhitespace(String s)
    {
        return !isEmptyOrNullOrWhitespace(s);
    }

    /**
     * Null for a null or empty string, otherwise the string.
     */
    public static String nullIfEmpty(String s)
    {
        return isEmptyOrNull(s) ? null : s;
    }

    /**
     * Null-safe equality.
     */
    public static boolean equals(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Null-safe comparison: null sorts before any string.
     */
    public static int compare(String a, String b)
    {
        if (a == null)
        {
            return b == null ? 0 : -1;
        }
        if (b == null)
        {
            return 1;
        }
        return a.compareTo(b);
    }

    /**
     * Number of occurrences of c in s (0 for null).
     */
    public static int count(String s, char c)
    {
        if (s == null)
        {
            return 0;
        }
        int n = 0;
        for (int i = 0; i < s.length(); i++)
        {
            if (s.charAt(i) == c)
            {
                n++;
            }
        }
        return n;
    }

    /**
     * True when a and b hold the same whitespace-separated tokens in the same order, so that
     * "Less  than" matches "less than" when case is ignored.
     */
    public static boolean compareAsTokens(String a, String b, boolean caseSensitive)
    {
        if (a == null || b == null)
        {
            return a == b;
        }
        String[] ta = a.trim().split("\\s+");
        String[] tb = b.trim().split("\\s+");
        if (ta.length != tb.length)
        {
            return false;
        }
        for (int i = 0; i < ta.length; i++)
        {
            if (caseSensitive ? !ta[i].equals(tb[i]) : !ta[i].equalsIgnoreCase(tb[i]))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Puts escape before every occurrence of the quote character. Null stays null.
     */
    public static String escapeQuotes(String s, String escape, char quote)
    {
        return s == null ? null : s.replace(String.valueOf(quote), escape + quote);
    }

    public static String escapeSingleQuotes(String s)
    {
        return escapeQuotes(s, "\\", '\'');
    }

    public static String escapeDoubleQuotes(String s)
    {
        return escapeQuotes(s, "\\", '"');
    }

    /**
     * Title case: the first letter of every word upper case, the rest lower case. Leading and
     * trailing whitespace is dropped.
     */
    public static String capitalise(String s)
    {
        if (s == null)
        {
            return null;
        }
        String t = s.trim();
        StringBuilder sb = new StringBuilder(t.length());
        boolean start = true;
        for (int i = 0; i < t.length(); i++)
        {
            char c = t.charAt(i);
            if (Character.isWhitespace(c))
            {
                start = true;
                sb.append(c);
            }
            else
            {
                sb.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
                start = false;
            }
        }
        return sb.toString();
    }

    /**
     * The values of it, each as String.valueOf, separated by sep.
     */
    public static String join(Iterator<?> it, String sep)
    {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        while (it.hasNext())
        {
            if (!first)
            {
                sb.append(sep);
            }
            first = false;
            sb.append(String.valueOf(it.next()));
        }
        return sb.toString();
    }
}
