/*
 * Shared border definitions for form widgets: a solid grey one-pixel border for editable items and
 * a dotted, lighter one for read-only items. The apply methods put one of these borders on a node,
 * and both borders are built once when the class loads.
 */
package arc.gui.jfx.form.item;

import arc.gui.jfx.colour.NiceColours;

import javafx.scene.Node;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

public class FormItemStyle {

    /**
     * Appearance and style of a form item
     */

    public static final Color BORDER_COLOUR = NiceColours.GREY_CCC;
    public static final BorderStrokeStyle BORDER_STYLE = BorderStrokeStyle.SOLID;
    public static final int BORDER_WIDTH = 1;
    public static final int MARGIN = 1;

    /**
     * Appearance and style of a non-editable item (readonly)
     */
    public static final Color READ_ONLY_BORDER_COLOUR = NiceColours.GREY_DDD;
    public static final BorderStrokeStyle READ_ONLY_BORDER_STYLE = BorderStrokeStyle.DOTTED;

    /*
     * Pre-defined borders
     */
    public static final Border READ_WRITE_BORDER = new Border(new BorderStroke(BORDER_COLOUR, BORDER_STYLE,
            new CornerRadii(0), new BorderWidths(BORDER_WIDTH)));

    /**
     * Read-only items use the same width and square corners as editable ones, and differ only in
     * colour and stroke style.
     */
    public static final Border READ_ONLY_BORDER = new Border(new BorderStroke(READ_ONLY_BORDER_COLOUR,
            READ_ONLY_BORDER_STYLE, new CornerRadii(0), new BorderWidths(BORDER_WIDTH)));

    public static void applyReadWriteTo(Node w) {
        apply(w, READ_WRITE_BORDER);
    }

    public static void applyReadOnlyTo(Node w) {
        apply(w, READ_ONLY_BORDER);
    }

    /**
     * A node that is not a Region has no border property, so it is left unchanged.
     */
    private static void apply(Node w, Border b) {
        if (w instanceof Region) {
            Region r = (Region) w;
            r.setBorder(b);
        }
    }
}
