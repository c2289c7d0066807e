package arc.gui.util;

/**
 * Renders int bounds, showing the extreme values as infinity (HTML entity).
 */
public class InfinityUtils {

    public static final String INFINITY = "&#8734;";

    public static String valueOf(int v) {
        if (v == Integer.MAX_VALUE) {
            return INFINITY;
        }
        if (v == Integer.MIN_VALUE) {
            return "-" + INFINITY;
        }
        return String.valueOf(v);
    }
}
