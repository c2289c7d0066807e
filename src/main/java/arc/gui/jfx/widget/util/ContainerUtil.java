/*
 * Appends nodes to the child list of a Group or Pane; a null parent, an empty collection or any
 * other Parent type changes nothing.
 */
package arc.gui.jfx.widget.util;

import arc.utils.CollectionUtil;

import java.util.Collection;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.Pane;

public class ContainerUtil
{
    public static void addChildren(final Parent parent, final Collection<Node> widgets)
    {
        if (parent == null || CollectionUtil.isEmpty(widgets)) return;
        // Group and Pane both expose getChildren publicly, hence the casts.
        if (parent instanceof Group) ((Group)parent).getChildren().addAll(widgets);
        else if (parent instanceof Pane) ((Pane)parent).getChildren().addAll(widgets);
    }
}
