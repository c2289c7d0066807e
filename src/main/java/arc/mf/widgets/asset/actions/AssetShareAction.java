/*
 * Wraps AssetShareGUI as a modal action for one asset. The action is gated by a precondition
 * requiring ACCESS permission on the asset get service for that asset. The superclass receives
 * zero for width and height, and the sizes are reported through the width() and height() overrides
 * instead.
 */
package arc.mf.widgets.asset.actions;

import arc.gui.InterfaceCreateHandler;
import arc.gui.object.action.ActionInterface;
import arc.gui.object.action.precondition.ActionPrecondition;
import arc.gui.object.action.precondition.ObjectPermissionPrecondition;
import arc.mf.access.AccessControlledResource;
import arc.mf.access.Permission;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetServices;
import arc.utils.ListUtil;

import java.util.List;

import javafx.stage.Window;

public class AssetShareAction extends ActionInterface<Asset> {

    public static final String ACTION_NAME = "Share";
    public static final int WIDTH = 450;
    public static final int HEIGHT = 300;

    private Asset _a;

    public AssetShareAction(Window w, Asset a) {
        this(w, a, null);
    }

    public AssetShareAction(Window w, Asset a, List<AssetRef> la) {
        // canShare is static because it must run inside the super call, before the instance fields
        // exist.
        super("Asset", ListUtil.list(new ActionPrecondition[] { canShare(a) }), w, 0, 0);
        _a = a;
    }

    @Override
    public void createInterface(InterfaceCreateHandler ch) throws Throwable {
        // owner() supplies the window handed to the superclass constructor.
        ch.created(new AssetShareGUI(owner(), _a));
    }

    /**
     * Builds a precondition that checks ACCESS on AssetServices.ASSET_GET for a reference to this
     * asset, with "Checking can share.." as its label.
     */
    private static ActionPrecondition canShare(Asset a) {
        ObjectPermissionPrecondition precondition = new ObjectPermissionPrecondition<Asset>(
                new AssetRef(a), "Checking can share..",
                ListUtil.list(new AccessControlledResource[] { AssetServices.ASSET_GET }),
                ListUtil.list(new Permission[] { Permission.ACCESS }));
        return precondition;
    }

    @Override
    public String actionName() {
        return ACTION_NAME;
    }

    @Override
    public String actionButtonName() {
        // No action button name is given; the share GUI supplies its own Create link button.
        return null;
    }

    @Override
    public int width() {
        return WIDTH;
    }

    @Override
    public int height() {
        return HEIGHT;
    }

    @Override
    public boolean modal() {
        return true;
    }
}
