/*
 * Opens the asset create-or-import form for one existing asset, in an action window sized WIDTH by
 * HEIGHT and named ACTION_NAME. createInterface passes the asset's namespace, the asset itself and
 * the given layout provider, with the two remaining arguments null.
 */
package arc.mf.widgets.asset.actions;

import arc.gui.InterfaceCreateHandler;
import arc.gui.object.action.ActionInterface;
import arc.mf.model.asset.Asset;
import arc.mf.widgets.asset.forms.layout.FormLayoutProvider;
import arc.mf.widgets.asset.importers.generic.AssetCreateOrImportFileGUI;

import javafx.stage.Window;

public class AssetModifyAction  extends ActionInterface<Asset>{

	public static final String ACTION_NAME = "Modify";
	public static final int WIDTH = 600;
	public static final int HEIGHT = 700;
	private Asset _a;	
	private FormLayoutProvider _lp;
	private Window _w;

	public AssetModifyAction(Window w, Asset a,
			FormLayoutProvider lp) {
		super("Asset", null, w, WIDTH, HEIGHT);
		_w = w;
		_a = a;
		_lp = lp;
	}
	@Override
	public void createInterface(InterfaceCreateHandler ch) throws Throwable {
		ch.created(new AssetCreateOrImportFileGUI(_w, _a.namespace(), _a, null, null, _lp));
		
	}
	@Override
	public String actionName() {
		return ACTION_NAME;
	}

}
