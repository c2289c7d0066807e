/*
 * Menu entry that downloads the assets matched by a query filter as one archive. It passes
 * where(true) to AssetArchiveDownloadGUI with the title "Results" and the name "results".
 */
package arc.mf.widgets.asset.menu;

import arc.gui.jfx.widget.util.WindowProvider;
import arc.gui.menu.ActionEntry;
import arc.mf.client.util.Action;
import arc.mf.model.asset.filter.AssetQueryFilter;
import arc.mf.widgets.asset.query.AssetArchiveDownloadGUI;

public class AssetResultsDownloadAction extends ActionEntry {
	
	public static final String ACTION_NAME = "Download as Archive";
	
	/**
	 * The filter's clause is read each time the action runs, not when the entry is built.
	 */
	public AssetResultsDownloadAction(final WindowProvider w, final AssetQueryFilter af) {
		super(ACTION_NAME, "Download result set as an archive",
		new Action() {
			@Override
			public void execute() throws Throwable {
				AssetArchiveDownloadGUI.display(w, "Results", af.where(true), "results");
			}
		});
	}

}
