/*
 * Menu entry labelled "Show AQL" whose action passes the query filter to displayQueryFilter.
 */
package arc.mf.widgets.asset.menu;

import arc.gui.menu.ActionEntry;
import arc.mf.client.util.Action;
import arc.mf.model.asset.filter.AssetQueryFilter;

public class AssetResultsMenuEntry extends ActionEntry {

	/**
	 * The filter is captured here and used when the entry is run.
	 */
	public AssetResultsMenuEntry(final AssetQueryFilter af) {
		super("Show AQL", "Show underlying asset query. Query can be selected and copied.", new Action() {
			@Override
			public void execute() {
				displayQueryFilter(af);
			}
		});
	}

	private static void displayQueryFilter(AssetQueryFilter af) {
	}
}
