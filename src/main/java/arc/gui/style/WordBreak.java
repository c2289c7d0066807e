package arc.gui.style;

/**
 * Where lines may break within words, as the CSS word-break property.
 */
public enum WordBreak {
    NORMAL, BREAK_ALL, KEEP_ALL
}
