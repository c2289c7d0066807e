/*
 * Destroy action for assets that targets either a single asset or the whole current selection, and
 * attaches one destroy-permission check per targeted asset. assets and preconditions apply the
 * same rule, each reading the selection separately.
 */
package arc.mf.widgets.asset.actions;

import arc.gui.jfx.object.action.DestroyObjectAction;
import arc.gui.object.SelectedObjectSet;
import arc.gui.object.action.precondition.ActionPrecondition;
import arc.gui.object.action.precondition.ObjectPermissionPrecondition;
import arc.mf.access.AccessControlledResource;
import arc.mf.access.Permission;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetServices;
import arc.mf.widgets.asset.SelectedAssetSet;
import arc.utils.ListUtil;

import java.util.ArrayList;
import java.util.List;

import javafx.stage.Window;

public class AssetDestroyAction extends DestroyObjectAction<Asset> {

    public static final int WIDTH = 400;

    public static final int HEIGHT = 260;

    public AssetDestroyAction(Window w, AssetRef a, SelectedObjectSet sos) {
        super(assets(a, sos), w, WIDTH, HEIGHT, ListUtil.list(preconditions(a, sos)));
    }

    /**
     * If the selection is null or does not contain a, only a is targeted; if it contains a, every
     * selected asset is. With assets 1, 2 and 3 selected, acting on 2 targets all three, while
     * acting on 4 targets just 4.
     */
    public static List<AssetRef> assets(AssetRef a, SelectedObjectSet sos) {
        List<AssetRef> sas = SelectedAssetSet.selectedAssets(sos);
        if (sas == null) {
            sas = new ArrayList<AssetRef>(1);
            sas.add(a);
        } else if (sas.contains(a)) {
            return sas;
        } else {
            sas = new ArrayList<AssetRef>(1);
            sas.add(a);
        }
        return sas;
    }

    /**
     * Builds a destroy check for a alone, unless a is in the selection, in which case one check
     * is built for each selected asset.
     */
    private static ActionPrecondition[] preconditions(AssetRef a, SelectedObjectSet sos) {
        List<AssetRef> sas = SelectedAssetSet.selectedAssets(sos);
        if (sas == null || !sas.contains(a)) {
            return new ActionPrecondition[] { canDestroy(a) };
        } else {
            int i = 0;
            ActionPrecondition[] pcs = new ActionPrecondition[sas.size()];
            if (!sas.contains(a)) {
                pcs[i++] = canDestroy(a);
            }
            // Reached only when a is in the selection, so the array, sized to the selection, gets
            // one check per selected asset in selection order.
            for (AssetRef sa : sas) {
                pcs[i++] = canDestroy(sa);
            }
            return pcs;
        }
    }

    /**
     * Requires access to the asset destroy service and the destroy permission on the asset.
     */
    private static ActionPrecondition canDestroy(AssetRef a) {
        return new ObjectPermissionPrecondition<Asset>(a, "Checking can destroy..", ListUtil.list(new AccessControlledResource[] { AssetServices.ASSET_DESTROY }), ListUtil.list(new Permission[] { Asset.DESTROY }));
    }

    @Override
    public String actionDescription() {
        return "Destroy this asset and \"tightly\" coupled related assets, if any";
    }
}
