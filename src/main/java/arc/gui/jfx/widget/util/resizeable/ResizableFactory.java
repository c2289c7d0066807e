/*
 * Wraps a node in a ResizableNode adapter chosen by runtime type, testing Region before Control.
 * Any other node, such as a Shape, gets a checked Exception instead.
 */
package arc.gui.jfx.widget.util.resizeable;

import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.layout.Region;

public class ResizableFactory
{
    public static ResizableNode create(Node n) throws Exception
    {
        if (n instanceof Region) {
            return new ResizeableRegion((Region)n);
        }

        if (n instanceof Control) {
            return new ResizableControl((Control)n);
        }

        throw new Exception("A resizable node cannot be created from the supplied node.");
    }
}
