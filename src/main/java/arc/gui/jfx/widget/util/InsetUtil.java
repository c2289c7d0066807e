/*
 * Sets padding and margins on JavaFX nodes, as whole Insets, per side, or from Padding and Margins
 * style objects. Padding goes straight onto a Region; a margin is a layout constraint that a
 * parent pane reads from its child, so pane nodes get the constraint of every supported pane type,
 * while other nodes either get the constraint of their current parent or are wrapped in a new
 * HBox. Methods that may wrap return a Region, and the caller must add that returned Region to the
 * layout in place of the original node. Per-side setters read the current value, swap one side and
 * pass the result to the whole-Insets setters.
 */
package arc.gui.jfx.widget.util;

import arc.gui.style.Margins;
import arc.gui.style.Padding;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class InsetUtil
{

    /*
     * Padding
     */

    public static Region setPaddingLeft(final Region node, final double value)
    {
        // The other three sides keep the current padding.
        final Insets insets = node.getPadding();
        // Insets take sides in the order top, right, bottom, left; for example padding 5 all round
        // and value 10 gives Insets(5, 5, 5, 10).
        final Insets newInsets = new Insets(insets.getTop(), insets.getRight(), insets.getBottom(), value);
        // node is already a Region, so the node itself comes back, not a wrapper.
        return setPadding(node, newInsets);
    }

    public static Region setPaddingRight(final Region node, final double value)
    {
        // getPadding is not null-checked; a Region's padding defaults to Insets.EMPTY.
        final Insets insets = node.getPadding();
        final Insets newInsets = new Insets(insets.getTop(), value, insets.getBottom(), insets.getLeft());
        return setPadding(node, newInsets);
    }

    public static Region setPaddingTop(final Region node, final double value)
    {
        final Insets insets = node.getPadding();
        final Insets newInsets = new Insets(value, insets.getRight(), insets.getBottom(), insets.getLeft());
        return setPadding(node, newInsets);
    }

    public static Region setPaddingBottom(final Region node, final double value)
    {
        final Insets insets = node.getPadding();
        final Insets newInsets = new Insets(insets.getTop(), insets.getRight(), value, insets.getLeft());
        return setPadding(node, newInsets);
    }

    public static Region setPadding(final Node node, final double padding)
    {
        // The same padding is applied to all four sides.
        return InsetUtil.setPadding(node, new Insets(padding));
    }

    public static Region setPadding(final Node node, final Insets padding)
    {
        if (node instanceof Region)
        {
            ((Region)node).setPadding(padding);
            // The node itself is returned, so callers can handle both branches alike.
            return (Region)node;
        }
        // A node without a padding property, such as a Text or Shape, is wrapped in a new HBox
        // that carries the padding; the wrapper must be placed in the scene in the node's stead.
        final HBox region = new HBox(node);
        region.setPadding(padding);
        return region;
    }

    /*
     * Margins
     */

    public static Region setMarginLeft(final Region node, final double value)
    {
        // As with padding, the other three sides keep the current margin.
        final Insets insets = getMargin(node);
        // getMargin gives Insets.EMPTY when no margin is set, so for a fresh VBox and value 8 the
        // result is Insets(0, 0, 0, 8).
        final Insets newInsets = new Insets(insets.getTop(), insets.getRight(), insets.getBottom(), value);
        // If node is not one of the listed pane types, setMargin wraps it in a new HBox, and that
        // wrapper is what comes back.
        return setMargin(node, newInsets);
    }

    public static Region setMarginRight(final Region node, final double value)
    {
        final Insets insets = getMargin(node);
        final Insets newInsets = new Insets(insets.getTop(), value, insets.getBottom(), insets.getLeft());
        return setMargin(node, newInsets);
    }

    public static Region setMarginTop(final Region node, final double value)
    {
        final Insets insets = getMargin(node);
        final Insets newInsets = new Insets(value, insets.getRight(), insets.getBottom(), insets.getLeft());
        return setMargin(node, newInsets);
    }

    public static Region setMarginBottom(final Region node, final double value)
    {
        final Insets insets = getMargin(node);
        final Insets newInsets = new Insets(insets.getTop(), insets.getRight(), value, insets.getLeft());
        return setMargin(node, newInsets);
    }

    /**
     * Reads the margin stored under the node's own pane type, one of the constraints that
     * setPaneMargins writes.
     */
    private static Insets getMargin(final Region node)
    {
        Insets margin = null;
        // At most one test can match, since none of these pane classes extends another.
        if (node instanceof VBox) margin = VBox.getMargin(node);
        else if (node instanceof HBox) margin = HBox.getMargin(node);
        else if (node instanceof StackPane) margin = StackPane.getMargin(node);
        else if (node instanceof GridPane) margin = GridPane.getMargin(node);
        else if (node instanceof BorderPane) margin = BorderPane.getMargin(node);
        // A node that is not one of these panes, or has no margin, gives Insets.EMPTY.
        return (margin != null) ? margin : Insets.EMPTY;
    }

    public static Region setMargin(final Node node, final double margin)
    {
        // The same margin is applied to all four sides.
        return InsetUtil.setMargin(node, new Insets(margin));
    }

    /**
     * The margin is stored as a layout constraint on the node. Each pane type keeps its own
     * constraint, so a pane node gets the constraint of every pane type, and the margin takes
     * effect whichever of them is, or later becomes, its parent.
     */
    public static Region setMargin(final Node node, final Insets margin)
    {
        // Only these five pane types take the margin in place; any other node, even a Region such
        // as a Button, goes to the wrapper branch.
        if (node instanceof VBox || node instanceof HBox || node instanceof StackPane || node instanceof GridPane || node instanceof BorderPane)
        {
            setPaneMargins(node, margin);
            return (Region)node;
        }
        // Other nodes are wrapped in an HBox that carries the margin.
        final HBox region = new HBox(node);
        // The margin is set on the wrapper, not on node, and only as an HBox constraint, so it
        // takes effect when the wrapper sits in an HBox.
        HBox.setMargin(region, margin);
        return region;
    }

    public static Insets setInsetsLeft(Insets insets, final int padding)
    {
        // Null insets count as all zeros; otherwise the other three sides are copied into a new
        // Insets, since an Insets value cannot be changed.
        if (insets == null) insets = new Insets(0, 0, 0, padding);
        else insets = new Insets(insets.getTop(), insets.getRight(), insets.getBottom(), padding);
        return insets;
    }

    public static Insets setInsetsRight(Insets insets, final int padding)
    {
        if (insets == null) insets = new Insets(0, padding, 0, 0);
        else insets = new Insets(insets.getTop(), padding, insets.getBottom(), insets.getLeft());
        return insets;
    }

    public static Insets setInsetsTop(Insets insets, final int padding)
    {
        if (insets == null) insets = new Insets(padding, 0, 0, 0);
        else insets = new Insets(padding, insets.getRight(), insets.getBottom(), insets.getLeft());
        return insets;
    }

    public static Insets setInsetsBottom(Insets insets, final int padding)
    {
        if (insets == null) insets = new Insets(0, 0, padding, 0);
        else insets = new Insets(insets.getTop(), insets.getRight(), padding, insets.getLeft());
        return insets;
    }

    public static void setPadding(final Node node, final Padding padding)
    {
        // Nodes that are not a Region have no padding and are ignored; padding itself must be
        // non-null.
        if (node == null || !(node instanceof Region)) return;
        final Region region = (Region)node;
        // An unset side becomes 0 rather than keeping the region's current value; for example only
        // top 4 set gives Insets(4, 0, 0, 0).
        final double top = (padding.topIsSet() ? padding.top() : 0);
        final double bottom = (padding.bottomIsSet() ? padding.bottom() : 0);
        final double left = (padding.leftIsSet() ? padding.left() : 0);
        final double right = (padding.rightIsSet() ? padding.right() : 0);
        // The locals are reordered to match the Insets constructor order of top, right, bottom,
        // left.
        region.setPadding(new Insets(top, right, bottom, left));
    }

    /**
     * An unset side becomes 0. Any node is accepted; a node that is not one of the listed pane
     * types takes the margin as a constraint for its parent pane. margins must be non-null.
     */
    public static void setMargin(final Node node, final Margins margins)
    {
        if (node == null) return;
        final double top = (margins.topIsSet() ? margins.top() : 0);
        final double bottom = (margins.bottomIsSet() ? margins.bottom() : 0);
        final double left = (margins.leftIsSet() ? margins.left() : 0);
        final double right = (margins.rightIsSet() ? margins.right() : 0);
        final Insets insets = new Insets(top, right, bottom, left);
        // Pane nodes go to the whole-Insets setMargin, which writes every pane constraint and does
        // not wrap them; other nodes depend on their current parent.
        if (node instanceof VBox || node instanceof HBox || node instanceof StackPane || node instanceof GridPane || node instanceof BorderPane) InsetUtil.setMargin(node, insets);
        else setParentMargin(node, insets);
    }

    private static void setPaneMargins(final Node node, final Insets margin)
    {
        // Each static setter stores its value under its own key on the node, so all five
        // constraints coexist.
        VBox.setMargin(node, margin);
        HBox.setMargin(node, margin);
        StackPane.setMargin(node, margin);
        GridPane.setMargin(node, margin);
        BorderPane.setMargin(node, margin);
    }

    private static void setParentMargin(final Node node, final Insets margin)
    {
        // The parent is read at call time, so the node must already sit in a supported pane; a
        // null parent or any other parent type sets nothing, and moving the node later to a
        // different pane type leaves the margin behind.
        final Node parent = node.getParent();
        if (parent instanceof VBox) VBox.setMargin(node, margin);
        else if (parent instanceof HBox) HBox.setMargin(node, margin);
        else if (parent instanceof StackPane) StackPane.setMargin(node, margin);
        else if (parent instanceof GridPane) GridPane.setMargin(node, margin);
        else if (parent instanceof BorderPane) BorderPane.setMargin(node, margin);
    }
}
