/*
 * JavaFX progress bar with left, right and top margins of 10, 10 and 5; reset sets progress back
 * to zero.
 */
package arc.mf.widgets.asset.query;

import arc.gui.jfx.widget.util.InsetUtil;

import javafx.scene.control.ProgressBar;

public class AssetQueryProgressBar extends ProgressBar {

	public AssetQueryProgressBar() {
		InsetUtil.setMarginLeft(this, 10);
		InsetUtil.setMarginRight(this, 10);
		InsetUtil.setMarginTop(this, 5);
	}

	public void reset() {
		setProgress(0);
	}
}
