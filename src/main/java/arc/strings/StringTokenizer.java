package arc.strings;

import java.util.ArrayList;
import java.util.List;

/**
 * java.util.StringTokenizer that can also hand over its remaining tokens as a list.
 */
public class StringTokenizer extends java.util.StringTokenizer
{
    public StringTokenizer(String s, String delims)
    {
        super(s, delims);
    }

    public StringTokenizer(String s, String delims, boolean returnDelims)
    {
        super(s, delims, returnDelims);
    }

    /**
     * The tokens not yet taken, in order (empty when there are none).
     */
    public List<String> tokens()
    {
        List<String> ts = new ArrayList<String>(countTokens());
        while (hasMoreTokens())
        {
            ts.add(nextToken());
        }
        return ts;
    }
}
