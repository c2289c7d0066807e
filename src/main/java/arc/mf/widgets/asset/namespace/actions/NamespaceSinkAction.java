/*
 * Action that opens a modal interface for sending a namespace to sinks, shown only once a
 * permission precondition on that namespace passes.
 */
package arc.mf.widgets.asset.namespace.actions;

import arc.gui.InterfaceCreateHandler;
import arc.gui.action.ShareActionInterface;
import arc.gui.object.action.precondition.ActionPrecondition;
import arc.gui.object.action.precondition.ObjectPermissionPrecondition;
import arc.mf.access.AccessControlledResource;
import arc.mf.access.Permission;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.sink.SinkRef;
import arc.mf.widgets.asset.actions.AssetSinkGUI;
import arc.utils.ListUtil;

import java.util.Collection;
import java.util.List;

import javafx.stage.Window;

public class NamespaceSinkAction extends ShareActionInterface<Namespace> {

    public static final String ACTION_NAME = "Send to sink";

    private static final int WIDTH = 1100;
    private static final int HEIGHT = 650;

    private NamespaceRef _ns;
    private Collection<SinkRef> _sinks;

    public NamespaceSinkAction(Window w, NamespaceRef ns, Collection<SinkRef> sinks) {

        // The precondition has to be built inside the super call, before any field is set, so
        // canShare is static and takes the namespace as an argument.
        super(ns, ListUtil.list(canShare(ns)), w , WIDTH, HEIGHT);

        _sinks = sinks;
        _ns = ns;
    }

    private static ActionPrecondition canShare(NamespaceRef ns) {
        // Both namespace permissions are listed for the asset get resource, and the message is
        // what appears while the check runs.
        List<Permission> perms = ListUtil.list(Namespace.ACCESS_ASSET_CONTENT,
                Namespace.ACCESS_ASSETS);
        List<AccessControlledResource> resources = ListUtil
                .list(AssetServices.ASSET_GET);
        return new ObjectPermissionPrecondition<Namespace>(ns,
                "Checking can access..", resources, perms);
    }

    public void createInterface(InterfaceCreateHandler ch) throws Throwable {
        // Passes the owner window, the namespace and the sinks given to the constructor; the other
        // two arguments are left null.
        ch.created(new AssetSinkGUI(owner(), null, _ns, null, _sinks));
    }

    public String actionName() {
        return ACTION_NAME;
    }

    public boolean modal() {
        return true;
    }
}
