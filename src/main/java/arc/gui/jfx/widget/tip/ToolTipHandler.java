/*
 * Callback that a ToolTip's generate method hands its finished JavaFX node to.
 */
package arc.gui.jfx.widget.tip;

import javafx.scene.Node;

public interface ToolTipHandler {

	public void setTip(Node tip);

}
