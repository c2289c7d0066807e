/*
 * Opens a modal dialog for sharing a collection, using the shared asset share interface. Before
 * the dialog opens, a precondition checks two access permissions on the collection along with the
 * archive-create service. Width and height return fixed values, while zero sizes are passed to the
 * parent.
 */
package arc.mf.widgets.asset.namespace.actions;

import arc.gui.InterfaceCreateHandler;
import arc.gui.action.ShareActionInterface;
import arc.gui.object.action.precondition.ActionPrecondition;
import arc.gui.object.action.precondition.ObjectPermissionPrecondition;
import arc.mf.access.AccessControlledResource;
import arc.mf.access.Permission;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.namespace.NamespaceServices;
import arc.mf.widgets.asset.actions.AssetShareGUI;
import arc.utils.ListUtil;

import java.util.List;

import javafx.stage.Window;

public class NamespaceShareAction extends ShareActionInterface<Namespace> {
    
    public final static String ACTION_NAME = "Share";

    private NamespaceRef _ns;

    public NamespaceShareAction(Window w, NamespaceRef ns, List<NamespaceRef> l) {
        super(ns, ListUtil.list(canShare(ns)), w, 0, 0);
        _ns = ns;
    }

    @Override
    public void createInterface(InterfaceCreateHandler ch) throws Throwable {

        if (_ns != null) {
            // With a null collection no interface is handed to the handler.
            ch.created(new AssetShareGUI(owner(), _ns));
        }
    }

    private static ActionPrecondition canShare(NamespaceRef ns) {
		// The two permissions checked are access to the collection's assets and to their content.
		List<Permission> perms = ListUtil.list(Namespace.ACCESS_ASSET_CONTENT, Namespace.ACCESS_ASSETS);
		// The archive-create service is the resource checked alongside those permissions.
		List<AccessControlledResource> resources = ListUtil.list(NamespaceServices.NAMESPACE_ARCHIVE_CREATE);
		return new ObjectPermissionPrecondition<Namespace>(ns, "Checking can access..", resources, perms);
    }

    @Override
    public String actionName() {
        return ACTION_NAME;
    }

    @Override
    public String actionButtonName() {
        return null;
    }

    @Override
    public int width() {
        return 450;
    }

    @Override
    public int height() {
        return 350;
    }

    @Override
    public boolean modal() {
        return true;
    }
	

}
