package arc.gui.jfx.widget.util;

import javafx.scene.Node;

/**
 * Exposes the node to which text styles should be applied.
 */
public interface HasStylableText
{
    /**
     * A stylable object (usually a {@link Labeled} which is the super type, or {@link Text}).
     */
    public Node stylable();
}
