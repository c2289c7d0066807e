/*
 * Packages the send-to-sink interface as a modal action on assets. The constructor builds a
 * permission precondition from the first asset before storing the assets and sinks, and
 * createInterface later hands the handler a new AssetSinkGUI over those same assets and sinks.
 */
package arc.mf.widgets.asset.actions;

import arc.gui.InterfaceCreateHandler;
import arc.gui.object.action.ActionInterface;
import arc.gui.object.action.precondition.ActionPrecondition;
import arc.gui.object.action.precondition.ObjectPermissionPrecondition;
import arc.mf.access.Permission;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.sink.SinkRef;
import arc.utils.CollectionUtil;
import arc.utils.ListUtil;

import java.util.Collection;

import javafx.stage.Window;

public class AssetSinkAction extends ActionInterface<Asset>{

	public static final String ACTION_NAME = "Send to sink";
	/**
	 * Also used by AssetSinkGUI.display, so the dialog opened either way has the same 1080 by 650
	 * size.
	 */
	static final int WIDTH = 1080;
	static final int HEIGHT = 650;
	private Collection<AssetRef> _as;
	private Collection<SinkRef> _sinks;
	
	public AssetSinkAction(Window w, 
			               Collection<AssetRef> as, 
			               Collection<SinkRef> sinks) {
		super("Asset",ListUtil.list(canShare(as)),w,
				WIDTH,HEIGHT);
		_sinks = sinks;
		_as = as;
	}
	
	
	@Override
	public void createInterface(InterfaceCreateHandler ch) throws Throwable {
		// Namespace and query are passed as null, so the GUI builds its selection from the asset
		// ids.
		ch.created(new AssetSinkGUI(owner(),_as,null,null,_sinks));
	}

	/**
	 * Only the first asset is checked, for access through asset get; an empty collection yields a
	 * null precondition.
	 */
	private static ActionPrecondition canShare(Collection<AssetRef> as) {
		if (CollectionUtil.isEmpty(as)) {
			return null;
		}
		AssetRef a = as.iterator().next();
		return new ObjectPermissionPrecondition<Asset>(a,
				"Checking can share..", 
				ListUtil.list(AssetServices.ASSET_GET), 
				ListUtil.list(Permission.ACCESS));
	}
	
	@Override
	public String actionName() {
		return ACTION_NAME;
	}

	@Override
	public boolean modal() {
		return true;
	}

}
