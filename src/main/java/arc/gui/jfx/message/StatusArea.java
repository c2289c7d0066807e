/*
 * Shows a status as a 32-pixel icon beside a small label in one horizontal row, and gui returns
 * the row itself. setStatus hands its node changes to ApplicationThread.execute, while clear
 * changes the nodes directly on the calling thread.
 */
package arc.gui.jfx.message;

import arc.gui.image.Image;
import arc.gui.jfx.widget.image.PictureFrame;
import arc.gui.jfx.widget.util.InsetUtil;
import arc.gui.message.Status;
import arc.mf.desktop.ui.util.ApplicationThread;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

public class StatusArea extends HBox implements arc.gui.message.StatusArea {

    private PictureFrame _icon = new PictureFrame();
    private Label _label;

    public StatusArea() {

        _icon.setPrefSize(32, 32);

        _label = new Label();

        _label.setFont(Font.font("sans-serif", FontWeight.NORMAL, 11));
        
        InsetUtil.setMarginTop(_label, 4);
        InsetUtil.setMarginRight(_label, 4);

        // The icon sits in a padded stack pane with a fixed preferred size of 32 by 32, so its
        // slot is sized the same whether or not an image is set.
        StackPane cp = new StackPane();
        
        cp.setPrefSize(32, 32);

        cp.getChildren().add(_icon);
        cp.setPadding(new Insets(4));

        getChildren().add(cp);

        setSpacing(6);

        getChildren().add(_label);

    }

    @Override
    public void clear() {
        // Hides the icon and empties the label.
        _icon.setVisible(false);
        _label.setText("");
    }

    @Override
    public void setStatus(final Status status, final String message) {

        // The icon and label updates run through ApplicationThread.execute rather than on the
        // calling thread.
        ApplicationThread.execute(new Runnable() {
            @Override
            public void run() {
                // A null or NONE status leaves the icon exactly as it was and changes only the
                // message; a status with no icon clears the picture frame without changing its
                // visibility.
                if (status!=null && status != Status.NONE) {
                    Image icon = status.iconFor();
                    if (icon!=null) { _icon.setImage(icon); _icon.setVisible(true); } else { _icon.clear(); }
                }

                _label.setText(message);

            }
        });

    }

    @Override
    public Node gui() {
        return this;
    }

}
