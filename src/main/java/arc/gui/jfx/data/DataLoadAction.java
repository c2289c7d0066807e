package arc.gui.jfx.data;

/**
 * Whether loaded entries replace what is shown or are added to it.
 */
public enum DataLoadAction {
    ADD, REPLACE
}
