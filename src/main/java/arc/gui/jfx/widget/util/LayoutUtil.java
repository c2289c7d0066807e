/*
 * Reads and sets sizing and alignment hints on JavaFX nodes. Growth to fill the parent is
 * expressed as Priority.ALWAYS grow constraints for HBox, VBox and GridPane parents, and the width
 * and height checks report true only for a resizable Region carrying both constraints that the
 * matching setter writes. Fixed-size checks compare a node's min and max settings, lockResize pins
 * the width to its current laid-out value and releaseResize undoes that. The Object-typed size
 * setters ignore anything that is not a Region.
 */
package arc.gui.jfx.widget.util;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;

public class LayoutUtil
{
    public static boolean isWidth100(final Node node)
    {
        // A node that is not resizable, such as a Text or Shape, cannot stretch, so it never
        // counts as full width.
        if (!node.isResizable()) return false;
        if (node instanceof Region)
        {
            // Both the HBox and the GridPane hgrow must be ALWAYS, the pair that setWidth100
            // writes; calling equals on the constant is null-safe when a constraint is unset.
            return Priority.ALWAYS.equals(HBox.getHgrow(node)) && Priority.ALWAYS.equals(GridPane.getHgrow(node));
        }
        return false;
    }

    public static boolean isHeight100(final Node node)
    {
        if (!node.isResizable()) return false;
        if (node instanceof Region)
        {
            // Mirrors isWidth100 with the VBox and GridPane vgrow pair that setHeight100 writes.
            return Priority.ALWAYS.equals(VBox.getVgrow(node)) && Priority.ALWAYS.equals(GridPane.getVgrow(node));
        }
        return false;
    }

    public static void setWidth100(final Region node)
    {
        // Setting both constraints lets the node stretch in either an HBox or a GridPane parent.
        HBox.setHgrow(node, Priority.ALWAYS);
        GridPane.setHgrow(node, Priority.ALWAYS);
    }

    public static void setHeight100(final Region node)
    {
        VBox.setVgrow(node, Priority.ALWAYS);
        GridPane.setVgrow(node, Priority.ALWAYS);
    }

    public static void fitToParent(final Region node)
    {
        // Writes the same four constraints as setWidth100 and setHeight100 together.
        GridPane.setVgrow(node, Priority.ALWAYS);
        GridPane.setHgrow(node, Priority.ALWAYS);
        VBox.setVgrow(node, Priority.ALWAYS);
        HBox.setHgrow(node, Priority.ALWAYS);
    }

    public static void setWidth(final Object node, final int width)
    {
        // Only the preferred width is set; a parent may still size the region anywhere between its
        // min and max.
        if (node instanceof Region) ((Region)node).setPrefWidth(width);
    }

    public static void setHeight(final Object node, final int height)
    {
        if (node instanceof Region) ((Region)node).setPrefHeight(height);
    }

    public static void setSize(final Object node, final int width, final int height)
    {
        if (node instanceof Region) ((Region)node).setPrefSize(width, height);
    }

    public static void lockResize(final Region region)
    {
        // getWidth is the width from the last layout pass, and 0 for a region not yet laid out.
        final double width = region.getWidth();
        // Equal min, pref and max keep any parent from resizing the width; the height stays free.
        region.setMinWidth(width);
        region.setPrefWidth(width);
        region.setMaxWidth(width);
    }

    public static void releaseResize(final Region region)
    {
        // Region.USE_COMPUTED_SIZE returns all three widths to the values the region computes
        // itself.
        region.setMinWidth(Region.USE_COMPUTED_SIZE);
        region.setPrefWidth(Region.USE_COMPUTED_SIZE);
        region.setMaxWidth(Region.USE_COMPUTED_SIZE);
    }

    public static boolean hasFixedHeight(final Object target)
    {
        // A null target counts as fixed.
        if (target == null) return true;
        // Region is tested first; an object that is neither a Region nor a Control returns false.
        if (target instanceof Region) return LayoutUtil.hasFixedHeight((Region)target);
        if (target instanceof Control) return LayoutUtil.hasFixedHeight((Control)target);
        return false;
    }

    public static boolean hasFixedHeight(final Region target)
    {
        if (target == null) return true;
        // Compares the min and max height settings; equal values mean the height cannot vary.
        return target.getMaxHeight() == target.getMinHeight();
    }

    public static boolean hasFixedHeight(final Control target)
    {
        if (target == null) return true;
        return target.getMaxHeight() == target.getMinHeight();
    }

    public static boolean hasFixedWidth(final Object target)
    {
        if (target == null) return true;
        if (target instanceof Region) return LayoutUtil.hasFixedWidth((Region)target);
        if (target instanceof Control) return LayoutUtil.hasFixedWidth((Control)target);
        return false;
    }

    public static boolean hasFixedWidth(final Region target)
    {
        if (target == null) return true;
        return target.getMaxWidth() == target.getMinWidth();
    }

    public static boolean hasFixedWidth(final Control target)
    {
        if (target == null) return true;
        return target.getMaxWidth() == target.getMinWidth();
    }

    public static void setAlignment(final Node node, final Pos alignment)
    {
        if (node == null) return;
        // Only these six pane types are handled; any other node keeps its alignment.
        if (node instanceof HBox) ((HBox)node).setAlignment(alignment);
        else if (node instanceof VBox) ((VBox)node).setAlignment(alignment);
        else if (node instanceof FlowPane) ((FlowPane)node).setAlignment(alignment);
        else if (node instanceof StackPane) ((StackPane)node).setAlignment(alignment);
        else if (node instanceof TilePane) ((TilePane)node).setAlignment(alignment);
        else if (node instanceof GridPane) ((GridPane)node).setAlignment(alignment);
    }
}
