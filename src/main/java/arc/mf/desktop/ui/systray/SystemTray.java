/*
 * Lazily builds one shared horizontal box of fixed height and returns it for layout. add, remove
 * and clear queue changes to its children through ApplicationThread, so the changes happen on the
 * JavaFX application thread. Every public method calls makeTray first, so the box exists before
 * any use.
 */
package arc.mf.desktop.ui.systray;

import arc.mf.desktop.ui.util.ApplicationThread;

import javafx.scene.Node;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

public class SystemTray {

    private static final int HEIGHT = 20;

    /**
     * Created once by makeTray and shared by all callers; null until the first call to any public
     * method.
     */
    private static HBox _tray = null;

    public static Region tray() {
        makeTray();
        return _tray;
    }

    public static void add(Node n) {
        makeTray();
        // Off the FX thread the add runs later, so n may not be in the child list yet when add
        // returns.
        ApplicationThread.execute(new Runnable() {
            @Override
            public void run() {
                _tray.getChildren().add(n);
            }
        });
    }

    public static void remove(Node n) {
        makeTray();
        ApplicationThread.execute(new Runnable() {
            @Override
            public void run() {
                _tray.getChildren().remove(n);
            }
        });
    }

    public static void clear() {
        makeTray();
        ApplicationThread.execute(new Runnable() {
            @Override
            public void run() {
                _tray.getChildren().clear();
            }
        });
    }

    /**
     * Synchronized so that two threads calling at once cannot each build a box; only the first
     * call creates it. Minimum, preferred and maximum height are all 20, so the tray never grows
     * or shrinks vertically.
     */
    private synchronized static void makeTray() {
        if (_tray == null) {
            _tray = new HBox();
            _tray.setPrefHeight(HEIGHT);
            _tray.setMinHeight(HEIGHT);
            _tray.setMaxHeight(HEIGHT);
            _tray.setBorder(new Border(new BorderStroke(Color.BLACK, BorderStrokeStyle.SOLID, new CornerRadii(2), new BorderWidths(0.6))));
        }
    }


}
