/*
 * A StackPane styled as a rounded, padded panel whose background depends on a WellPaneStyle,
 * optionally holding one child, either a given node or a Text label built from a string. Every
 * constructor calls init first to set padding, border and background, then adds the child through
 * add, which drops nulls so a blank label or null node leaves the well empty.
 */
package arc.gui.jfx.widget;

import arc.gui.jfx.colour.NiceColours;
import arc.utils.StringUtil;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.Text;

/**
 * Encapsulating node.
 */
public class WellPane extends StackPane {

    /**
     * Selects the look: INFO gives a brightened light steel blue background and italic grey label
     * text, NORMAL a whitesmoke background and default text.
     */
    public static enum WellPaneStyle {

        INFO, NORMAL
    }

    ;

    /**
     * Padding is applied top and bottom as 10 and left and right as 15, inside a border 1 pixel
     * wide.
     */
    public static final int VERTICAL_PADDING = 10;
    public static final int HORIZONTAL_PADDING = 15;
    public static final int BORDER_WIDTH = 1;

    /**
     * Empty well.
     */
    public WellPane() {
        init(WellPaneStyle.NORMAL);
    }

    /**
     * Well of the given style, containing a text label.
     * @param txt Label text
     * @param style Well style
     */
    public WellPane(String txt, WellPaneStyle style) {
        init(style);
        this.add(label(txt, style));
    }

    /**
     * Default style well, containing a text label.
     * @param txt Label text
     */
    public WellPane(String txt) {
        this(txt, WellPaneStyle.NORMAL);
    }

    /**
     * Well of the given style, containing the given node.
     * @param w Contained node
     * @param style Well style
     */
    public WellPane(Node w, WellPaneStyle style) {
        init(style);
        this.add(w);
    }

    /**
     * Returns null for null, empty or whitespace text, which add then ignores; only INFO restyles
     * the Text, keeping the default font size but making it italic.
     */
    private Node label(String txt, WellPaneStyle style) {
        if (StringUtil.isEmptyOrNullOrWhitespace(txt)) {
            return null;
        }
        Text l = new Text(txt);
        if (style.equals(WellPaneStyle.INFO)) {
            Font f = Font.font(null, FontPosture.ITALIC, Font.getDefault()
                    .getSize());
            l.setFont(f);
            l.setFill(NiceColours.GREY_333);
        }
        return l;
    }

    private void add(Node w) {
        if (w != null) {
            this.getChildren().add(w);
        }
    }

    private void init(WellPaneStyle style) {
        this.setPadding(new Insets(WellPane.VERTICAL_PADDING,
                WellPane.HORIZONTAL_PADDING, WellPane.VERTICAL_PADDING,
                WellPane.HORIZONTAL_PADDING));
        this.setBorder(new Border(new BorderStroke(Color.rgb(227, 227, 227),
                BorderStrokeStyle.SOLID, new CornerRadii(4), new BorderWidths(
                        WellPane.BORDER_WIDTH))));

        // Both branches use the same 4-pixel corner radius as the border so the fill stays inside
        // the rounded outline.
        switch (style) {
            case INFO:
                this.setBackground(new Background(new BackgroundFill(
                        NiceColours.LIGHT_STEEL_BLUE.brighter(),
                        new CornerRadii(4), Insets.EMPTY)));
                break;
            case NORMAL:
                this.setBackground(new Background(new BackgroundFill(
                        NiceColours.WHITESMOKE, new CornerRadii(4),
                        Insets.EMPTY)));
        }
    }
}
