/*
 * Renames one collection through a modal dialog. A precondition checks the rename right on the
 * collection, and the dialog content is a rename form built from the resolved collection object.
 */
package arc.mf.widgets.asset.namespace.actions;

import arc.gui.InterfaceCreateHandler;
import arc.gui.action.UpdateActionInterface;
import arc.gui.object.action.precondition.ActionPrecondition;
import arc.gui.object.action.precondition.ObjectPermissionPrecondition;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.namespace.NamespaceServices;
import arc.utils.ListUtil;

import javafx.stage.Window;

public class NamespaceRenameAction extends UpdateActionInterface<Namespace> {

    public static final int WIDTH = 300;

    public static final int HEIGHT = 100;

    public static final String ACTION_NAME = "Rename Collection";

    private NamespaceRef _ns;

    public NamespaceRenameAction(Window owner, NamespaceRef ns) {
        // The update base class is given the collection reference itself, the same one the rename
        // permission is checked on.
        super(ns, ListUtil.list(canUpdate(ns)), owner, WIDTH, HEIGHT);
        _ns = ns;
    }

    private static ActionPrecondition canUpdate(NamespaceRef ns) {
        return new ObjectPermissionPrecondition<Namespace>(ns, "Checking can rename..",
				ListUtil.list(NamespaceServices.NAMESPACE_RENAME),
				ListUtil.list(Namespace.RENAME));
    }

    @Override
    public void createInterface(InterfaceCreateHandler ch) throws Throwable {
        // referent() gives the collection object, from which the form reads the current name and
        // the parent used in path checks.
        ch.created(new NamespaceRenameGUI(_ns.referent()));
    }

    @Override
    public String actionName() {
        return ACTION_NAME;
    }

    @Override
    public boolean modal() {
        return true;
    }

    @Override
    public int width() {
        return WIDTH;
    }

    @Override
    public int height() {
        return HEIGHT;
    }

}
