/*
 * Extracts the asset references from a generic selection set, returning null when there is no set
 * or it has no selection list.
 */
package arc.mf.widgets.asset;

import arc.gui.object.SelectedObjectSet;
import arc.mf.model.asset.AssetRef;

import java.util.ArrayList;
import java.util.List;

public class SelectedAssetSet {

    @SuppressWarnings("unchecked")
    public static List<AssetRef> selectedAssets(SelectedObjectSet os) {
        if (os == null) {
            return null;
        }
        List<?> sos = os.selections();
        if (sos == null) {
            return null;
        }
        List<AssetRef> as = new ArrayList<AssetRef>(sos.size());
        // Other selected object kinds are skipped, so a selection with no assets gives an empty
        // list.
        for (Object o : sos) {
            if (o instanceof AssetRef) {
                as.add((AssetRef) o);
            }
        }
        return as;
    }

}
