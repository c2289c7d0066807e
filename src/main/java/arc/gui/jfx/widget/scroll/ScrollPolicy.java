package arc.gui.jfx.widget.scroll;

/**
 * Which scroll bars a scrollable widget shows as needed.
 */
public enum ScrollPolicy {
    NONE, AUTO, HORIZONTAL, VERTICAL, BOTH
}
