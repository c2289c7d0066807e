/*
 * Menu entry that hands the assets matched by a query filter to AssetSinkGUI along with the sinks
 * the caller offers. The filter's where(true) clause is read when the action runs.
 */
package arc.mf.widgets.asset.menu;

import arc.gui.jfx.widget.util.WindowProvider;
import arc.gui.menu.ActionEntry;
import arc.mf.client.util.Action;
import arc.mf.model.asset.filter.AssetQueryFilter;
import arc.mf.model.sink.SinkRef;
import arc.mf.widgets.asset.actions.AssetSinkGUI;

import java.util.Collection;

public class AssetResultsSinkAction extends ActionEntry {
	public static final String ACTION_NAME = "Send to sink";

	/**
	 * The same sink collection passed here is handed to AssetSinkGUI each time the entry runs.
	 */
	public AssetResultsSinkAction(final WindowProvider w,
			final AssetQueryFilter af, final Collection<SinkRef> sinks) {

		super(ACTION_NAME, "Transfer and transcode to a sink", new Action() {
			@Override
			public void execute() throws Throwable {
				AssetSinkGUI.display(w, af.where(true), sinks);
			}
		});
	}
}
