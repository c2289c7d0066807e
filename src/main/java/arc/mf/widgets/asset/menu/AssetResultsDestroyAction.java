/*
 * Menu entry that opens the asset destroy dialog for every asset matched by the query filter. It
 * passes the filter's where(true) clause to AssetResultDestroyGUI.
 */
package arc.mf.widgets.asset.menu;

import arc.gui.jfx.widget.util.WindowProvider;
import arc.gui.menu.ActionEntry;
import arc.mf.client.util.Action;
import arc.mf.model.asset.filter.AssetQueryFilter;
import arc.mf.widgets.asset.query.AssetResultDestroyGUI;

public class AssetResultsDestroyAction extends ActionEntry {

	public static final String ACTION_NAME = "Destroy assets";

	public AssetResultsDestroyAction(final WindowProvider w,
			final AssetQueryFilter af) {
		// The filter is read when the action runs, so later changes to it are included.
		super(ACTION_NAME, "Destroy all assets in the result set", new Action() {
			@Override
			public void execute() throws Throwable {
				AssetResultDestroyGUI.display(w, af.where(true));
			}
		});
	}

}
