/*
 * Turns a ScrollPolicy into scroll bar policies on a ScrollPane, setting the named bars to appear
 * only when content overflows.
 */
package arc.gui.jfx.widget.util;

import arc.gui.jfx.widget.scroll.ScrollPolicy;

import javafx.scene.control.ScrollPane;

public class ScrollUtil
{

    public static void setPolicy(final ScrollPane node, final ScrollPolicy policy)
    {
        if (node == null || policy == null) return;
        // Each case changes only its own bars; for VERTICAL the horizontal bar keeps its policy.
        // Null arguments do nothing.
        switch (policy)
        {
        case VERTICAL:
            node.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
            return;
        case HORIZONTAL:
            node.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
            return;
        case BOTH:
            node.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
            node.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
            return;
        default:
            return;
        }
    }
}
