package arc.gui.jfx.widget;

import javafx.scene.control.ProgressBar;

/**
 * The application's progress bar: starts empty rather than indeterminate.
 */
public class ArcProgressBar extends ProgressBar {

    public ArcProgressBar() {
        super(0);
    }
}
