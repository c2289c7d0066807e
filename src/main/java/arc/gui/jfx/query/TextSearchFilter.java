/*
 * Holds the parameters of a text suggestion request (a prefix, a deep flag and two count limits)
 * and matches any object whose string form starts with the prefix.
 */
package arc.gui.jfx.query;

import arc.gui.jfx.data.filter.Filter;

public class TextSearchFilter implements Filter {

    private String _prefix;
    private boolean _deep;
    private long _maxCount;
    private long _maxCountEach;

    public TextSearchFilter(String prefix, boolean deep, long maxCount, long maxCountEach) {
        _prefix = prefix;
        _deep = deep;
        _maxCount = maxCount;
        _maxCountEach = maxCountEach;
    }

    public String prefix() {
        return _prefix;
    }

    public boolean deep() {
        return _deep;
    }

    public long maxCount() {
        return _maxCount;
    }

    public long maxCountEach() {
        return _maxCountEach;
    }

    @Override
    public boolean matches(Object o) {
        // A null object never matches. For other objects, the match is case-sensitive, on
        // toString.
        if (o == null) {
            return false;
        }
        return o.toString().startsWith(_prefix);
    }

}
