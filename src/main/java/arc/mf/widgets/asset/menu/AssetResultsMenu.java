/*
 * Builds the context menu for a set of asset query results. Download-as-archive and destroy are
 * always present; send-to-sink is added only when sinks exist.
 */
package arc.mf.widgets.asset.menu;

import arc.gui.jfx.widget.util.WindowProvider;
import arc.gui.menu.Menu;
import arc.mf.model.asset.filter.AssetQueryFilter;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.sink.SinkRef;
import arc.utils.CollectionUtil;

import java.util.Collection;
import java.util.List;

public class AssetResultsMenu {

	public static Menu setContextMenu(WindowProvider w, AssetQueryFilter filter,
			List<ServiceRef> services, Collection<SinkRef> sinks) {
		Menu m = new Menu();

		m.add(new AssetResultsDownloadAction(w, filter));
		m.add(new AssetResultsDestroyAction(w, filter));
		// With a null or empty sink collection the sink entry is left out entirely.
		if(CollectionUtil.isNotEmpty(sinks)) {
			m.add(new AssetResultsSinkAction(w, filter, sinks));
		}
		return m;
	}

}
