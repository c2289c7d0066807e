/*
 * The side of a button bar that its buttons are aligned to.
 */
package arc.gui.jfx.widget.button;

public enum ButtonBarAlignment {
    LEFT, RIGHT
}
