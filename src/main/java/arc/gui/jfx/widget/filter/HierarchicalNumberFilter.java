/*
 * Accepts keystrokes for dotted numbers such as 1.2.3. A digit always passes. A dot passes only
 * when the current text does not start with a dot, contains no "..", and has fewer dots than the
 * maximum depth.
 */
package arc.gui.jfx.widget.filter;

import arc.utils.StringUtil;

public class HierarchicalNumberFilter implements KeyPressFilter {

    private int _maxDepth;

    public HierarchicalNumberFilter(int maxDepth) {

        _maxDepth = maxDepth;
    }

    @Override
    public boolean allow(String value, char c) {

        if (Character.isDigit(c)) {
            return true;
        }

        switch (c) {
        case '.':
            // Check for starting with a dot
            if (value.startsWith(".")) {
                return false;
            }
            // check for double dot
            if (value.contains("..")) {
                return false;
            }
            // Check for number of dots
            int nb = StringUtil.count(value, '.');
            // With maxDepth 2, the text "1.2" has one dot, so a dot is allowed, while "1.2.3" has
            // two and the dot is refused.
            if (nb >= _maxDepth) {
                return false;
            }
            return true;
        default:
            return false;
        }
    }

}
