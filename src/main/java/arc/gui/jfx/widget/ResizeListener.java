package arc.gui.jfx.widget;

import javafx.scene.Node;

/**
 * Interface indicating that implementing classes can listen to resize events and respond to them.
 */
public interface ResizeListener {

    /**
     * Returns the node this listener belongs to.
     */
    public Node widget();

    /**
     * Sizes arrive as long here, while Resizeable reports its own size as int.
     */
    public void resized(long newWidth, long newHeight);

}
