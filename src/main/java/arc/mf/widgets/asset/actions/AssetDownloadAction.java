/*
 * Modal download action that opens a download interface either for a list of assets or for a
 * namespace, depending on which constructor built it.
 */
package arc.mf.widgets.asset.actions;

import arc.gui.InterfaceCreateHandler;
import arc.gui.object.action.ActionInterface;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.utils.ListUtil;

import java.util.List;

import javafx.stage.Window;

public class AssetDownloadAction extends ActionInterface<Asset> {

    public static final String ACTION_NAME = "Download";

    private List<AssetRef> _a;

    private NamespaceRef _ns;

    public AssetDownloadAction(Window w, Asset ar) {
        this(w, ar, null);
    }

    /**
     * The given asset is added to la as a reference unless the list already holds it, so the
     * download covers the list plus this asset.
     */
    public AssetDownloadAction(Window w, Asset a, List<AssetRef> la) {
        super("Asset", null, w, 400, 180);
        _a = ListUtil.addToIfNotAlready(la, new AssetRef(a));
    }

    public AssetDownloadAction(Window w, NamespaceRef ns, List<NamespaceRef> l) {
        super("Asset", null, w, 0, 0);
        _ns = ns;
    }

    /**
     * A namespace set by the third constructor takes priority; otherwise the asset list is used.
     */
    @Override
    public void createInterface(InterfaceCreateHandler ch) throws Throwable {
        if (_ns == null) {
            ch.created(new AssetDownloadGUI(owner(), _a));
        } else {
            ch.created(new AssetDownloadGUI(owner(), _ns));
        }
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
