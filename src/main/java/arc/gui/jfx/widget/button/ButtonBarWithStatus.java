/*
 * Stacks a padded status row holding a bold red Text above a JavaFX ButtonBar, with buttons added
 * to the bar through add and messages shown through setStatus. The status row is built first in
 * the constructor, which also creates the Text that setStatus writes to.
 */
package arc.gui.jfx.widget.button;

import arc.gui.jfx.colour.NiceColours;
import arc.gui.jfx.widget.util.InsetUtil;
import arc.gui.jfx.widget.util.LayoutUtil;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

/**
 * Component combining a status bar at the top and a JFX ButtonBar at the bottom.
 */
public class ButtonBarWithStatus extends VBox {

    private Text _status;
    private ButtonBar _bb;

    public ButtonBarWithStatus(ButtonBarAlignment a) {
        LayoutUtil.fitToParent(this);
        this.getChildren().add(createStatus(a));

        _bb = new ButtonBar();
        this.getChildren().add(_bb);

        this.setPrefHeight(56);
        LayoutUtil.setWidth100(this);
    }

    /**
     * Pads the whole box, status row included, by m on all four sides.
     */
    public void setButtonMarginFirst(int m) {
        this.setPadding(new Insets(m));
    }

    public void setButtonSpacing(int s) {
        // Has no effect.
    }

    public void add(Button b) {
        _bb.getButtons().add(b);
    }

    /**
     * The string is set on a Text node, so it is shown as plain text.
     */
    public void setStatus(String html) {
        _status.setText(html);

    }

    private Node createStatus(ButtonBarAlignment a) {
        HBox sp = new HBox();
        sp.setPrefHeight(24);
        LayoutUtil.setWidth100(sp);

        // Keeps the status row's preferred width equal to this box's current width whenever the
        // box is resized.
        this.widthProperty().addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable,
                    Number oldValue, Number newValue) {
                sp.setPrefWidth(newValue.doubleValue());
            }
        });
        _status = new Text();
        _status.setFont(Font.font("helvetica", FontWeight.BOLD, 11));
        _status.setFill(NiceColours.RED);
        // Padding is 2 on all sides, then the side matching the alignment is widened to 20; only
        // RIGHT also right-aligns the text.
        InsetUtil.setPadding(sp, 2);
        if (a.equals(ButtonBarAlignment.RIGHT)) {
            InsetUtil.setPaddingRight(sp, 20);
            _status.setTextAlignment(TextAlignment.RIGHT);
        } else {
            InsetUtil.setPaddingLeft(sp, 20);
        }

        sp.getChildren().add(_status);
        return sp;
    }
}
