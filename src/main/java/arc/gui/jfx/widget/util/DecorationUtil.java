/*
 * Static helpers that restyle JavaFX nodes in place: border, text fill and background colour, plus
 * factories for plain borders and fills. Methods taking Object check the runtime type and skip,
 * without error, any node they do not handle. Border colour changes read the node's current
 * Border, rebuild its strokes through setColour and install a new Border, because Border and
 * BorderStroke values are replaced rather than edited. The Border method instead builds one stroke
 * from four per-side style descriptions.
 */
package arc.gui.jfx.widget.util;

import arc.utils.ListUtil;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderImage;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.text.Text;

public class DecorationUtil
{

    /**
     * Applies a border to an object (only to Region types).
     */
    public static void apply(final Object node, final Border border)
    {
        if (node == null || border == null) return;
        // Any non-Region object, such as a Text, is ignored.
        if (node instanceof Region) ((Region)node).setBorder(border);
    }

    /**
     * Sets the text colour.
     */
    public static void setForegroundColour(final Text node, final Paint colour)
    {
        if (node == null || colour == null) return;
        node.setFill(colour);
    }

    /**
     * Sets the text colour.
     */
    public static void setForegroundColour(final Label node, final Paint colour)
    {
        if (node == null || colour == null) return;
        node.setTextFill(colour);
    }

    /**
     * Sets the text colour of a node.
     */
    public static void setForegroundColour(final Object node, final Paint colour)
    {
        if (node == null) return;
        // Label and Text are unrelated types, so both checks run; the typed overloads drop a null
        // colour, so this overload needs no colour check of its own.
        if (node instanceof Label) DecorationUtil.setForegroundColour((Label)node, colour);
        if (node instanceof Text) DecorationUtil.setForegroundColour((Text)node, colour);
    }

    /**
     * Default border.
     */
    public static Border emptyBorder()
    {
        // A border holding one null image entry and no strokes.
        return new Border(new BorderImage[] {null});
    }

    /**
     * Default background.
     */
    public static BackgroundFill emptyBackground()
    {
        // No paint, radii or insets; the constructor treats null radii and insets as empty.
        return new BackgroundFill(null, null, null);
    }

    public static Background getPlainBackground(final Paint paint)
    {
        // The fill takes the given paint with square corners and no insets.
        return new Background(new BackgroundFill[] {new BackgroundFill(paint, null, null), null});
    }

    /**
     * Default background.
     */
    public static Background getPlainBackground()
    {
        return DecorationUtil.getPlainBackground(Color.WHITE);
    }

    public static BackgroundFill addBackgroundColour(final BackgroundFill background, final Paint paint)
    {
        // With no fill to copy from, the paint is used alone; otherwise the new fill keeps the old
        // corner radii and insets and only the paint changes.
        if (background == null) return new BackgroundFill(paint, null, null);
        return new BackgroundFill(paint, background.getRadii(), background.getInsets());
    }

    public static void setBackgroundColour(final ScrollPane node, final Color paint)
    {
        // Colour channels run from 0 to 1 and are scaled to 0 to 255 and rounded; for example a
        // channel of 0.5 gives Math.round(127.5) = 128. Opacity is not carried over.
        final String rgb = "rgb(" + Math.round(255 * paint.getRed()) + "," + Math.round(255 * paint.getGreen()) + "," + Math.round(255 * paint.getBlue()) + ")";
        // The whole inline style string is replaced, so any other inline properties set earlier on
        // this pane are lost.
        node.setStyle("-fx-background: " + rgb + ";");
    }

    public static Background setBackgroundColour(final Object node, final Paint paint)
    {
        if (node == null) return null;
        // Stays null for objects that are not a Region.
        Background bkg = null;
        if (node instanceof Region)
        {
            // The previous background is read before it is overwritten, so the caller gets back
            // what was replaced.
            bkg = ((Region)node).getBackground();
            ((Region)node).setBackground(new Background(new BackgroundFill[] {new BackgroundFill(paint, null, null)}));
        }
        // Null when the node is not a Region or had no background.
        return bkg;
    }

    public static void setBorderColour(final Region node, final Paint paint)
    {
        // Width 1 and square corners, since setColour adds radii only for an arc width above 0.
        DecorationUtil.setBorderColour(node, paint, 1, 0);
    }

    public static void setBorderColour(final Region node, final Paint paint, final int borderWidth, final int arcWidth)
    {
        if (node == null) return;
        // Stays null when the node has no border; setColour treats that the same as an empty
        // stroke list.
        List<BorderStroke> borderStrokes = null;
        final Border border = node.getBorder();
        if (border != null) borderStrokes = border.getStrokes();
        final BorderStroke[] newStrokes = DecorationUtil.setColour(borderStrokes, paint, borderWidth, arcWidth);
        // The new Border is built from strokes only, so any border images on the old Border are
        // not carried across.
        node.setBorder(new Border(newStrokes));
    }

    public static BorderStroke[] setColour(final List<BorderStroke> borderStrokes, final Paint paint, final int borderWidth, final int arcWidth)
    {
        List<BorderStroke> newStrokes;
        // With no existing strokes a single solid stroke is made; for example red, width 1, arc 0
        // gives one SOLID red stroke 1 pixel wide with null radii, that is square corners.
        if (ListUtil.isEmpty(borderStrokes))
        {
            newStrokes = new ArrayList<>(1);
            CornerRadii corners = null;
            if (arcWidth > 0) corners = new CornerRadii(arcWidth);
            newStrokes.add(new BorderStroke(paint, BorderStrokeStyle.SOLID, corners, new BorderWidths(borderWidth)));
        }
        else
        {
            newStrokes = new ArrayList<>(borderStrokes.size());
            for (final BorderStroke borderStroke : borderStrokes)
            {
                // Each existing stroke keeps its per-side styles, radii and insets, but all four
                // sides get the new paint and the width becomes borderWidth; arcWidth has no
                // effect on this path.
                newStrokes.add(new BorderStroke(paint, paint, paint, paint, borderStroke.getTopStyle(), borderStroke.getRightStyle(), borderStroke
                        .getBottomStyle(), borderStroke.getLeftStyle(), borderStroke.getRadii(), new BorderWidths(borderWidth), borderStroke.getInsets()));
            }
        }
        // A correctly sized array lets toArray fill it in place and return it.
        final BorderStroke[] strokes = new BorderStroke[newStrokes.size()];
        return newStrokes.toArray(strokes);
    }

    public static void Border(final Node node, final arc.gui.style.Border top, final arc.gui.style.Border right,
            final arc.gui.style.Border bottom, final arc.gui.style.Border left, final double tlr, final double trr, final double brr, final double blr)
    {
        // Only a Region can hold a Border, so other nodes are skipped.
        if (node == null || !(node instanceof Region)) return;
        final BorderStroke[] strokes = new BorderStroke[1];
        // A null side gives null paint, null style and width 0; for example only top set with
        // width 2 gives widths 2, 0, 0, 0. The false flag makes the four corner radii absolute
        // pixels, not percentages.
        strokes[0] = new BorderStroke(top == null ? null : top.colour().paint(),
                right == null ? null : right.colour().paint(),
                bottom == null ? null : bottom.colour().paint(),
                        left == null ? null : left.colour().paint(),
                                top == null ? null : top.style(),
                                        right == null ? null : right.style(),
                                                bottom == null ? null : bottom.style(),
                                                        left == null ? null : left.style(),
                                                                new CornerRadii(tlr, trr, brr, blr, false),
                                                                new BorderWidths(
                                                                        (top == null ? 0 : top.width()),
                                                                                (right == null ? 0 : right.width()),
                                                                                        (bottom == null ? 0 : bottom.width()),
                                                                                                (left == null ? 0 : left.width())),
                                                                                                        null);
        final Region region = (Region)node;
        region.setBorder(new Border(strokes));
    }
}
