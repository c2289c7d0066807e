/*
 * Parameterless callback invoked as resized(), carrying no detail about what changed.
 */
package arc.gui.jfx.widget.list;

public interface ListGridColumnResizeListener {

    public void resized();
}
