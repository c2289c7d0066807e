/*
 * Lets an object hand out a JavaFX Window through window().
 */
package arc.gui.jfx.widget.util;

import javafx.stage.Window;

public interface WindowProvider
{
    Window window();
}
