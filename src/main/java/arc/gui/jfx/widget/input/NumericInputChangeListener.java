/*
 * Callback that a NumericInput passes itself to when its entry changes.
 */
package arc.gui.jfx.widget.input;

public interface NumericInputChangeListener {

    public void changed(NumericInput component);
}
