/*
 * Holds the callback interface that is told the reference of a created asset.
 */
package arc.mf.widgets.asset;

import arc.mf.model.asset.AssetRef;

public class AssetCreateModifyGUI {

	public static interface AssetCreateListener {

		void created(AssetRef ar);
	}

}
