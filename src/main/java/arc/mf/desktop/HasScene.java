/*
 * Supplies the Region that Desktop shows between its menu bar and tray.
 */
package arc.mf.desktop;

import javafx.scene.layout.Region;

public interface HasScene {
	
	public Region scene();

}
