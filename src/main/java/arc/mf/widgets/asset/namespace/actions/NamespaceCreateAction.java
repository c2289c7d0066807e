/*
 * Offers a modal dialog for making a child collection under a given parent collection. A
 * permission precondition checks the create right on the parent, and the dialog content is the
 * create-or-update form started with no existing collection, so it works in create mode.
 */
package arc.mf.widgets.asset.namespace.actions;

import arc.gui.InterfaceCreateHandler;
import arc.gui.action.CreateActionInterface;
import arc.gui.object.action.precondition.ActionPrecondition;
import arc.gui.object.action.precondition.ObjectPermissionPrecondition;
import arc.mf.access.Permission;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.namespace.NamespaceServices;
import arc.utils.ListUtil;

import javafx.stage.Window;

public class NamespaceCreateAction extends CreateActionInterface<Namespace> {

	public static final String ACTION_NAME = "Create subcollection";

	public static final int WIDTH = 350;
	public static final int HEIGHT = 200;

	private NamespaceRef _pns;

	public NamespaceCreateAction(Window w, NamespaceRef pns) {
		// The precondition is built from the parent reference, so the create right is checked on
		// the parent, not on the child that does not yet exist.
		super("Collection", ListUtil.list(canCreate(pns)), w, WIDTH, HEIGHT);
		_pns = pns;
	}

	private static ActionPrecondition canCreate(NamespaceRef ns) {
		return new ObjectPermissionPrecondition<Namespace>(ns, "Checking can create..",
				ListUtil.list(NamespaceServices.NAMESPACE_CREATE),
						 ListUtil.list(Permission.CREATE));
		
	}


	@Override
	public void createInterface(InterfaceCreateHandler ch) throws Throwable {
		// A null existing collection puts the form in create mode and attaches the name uniqueness
		// check.
		ch.created(new NamespaceCreateOrUpdateGUI(_pns, null));

	}

	public String title() {
		return actionName();
	}

	public String actionName() {
		return ACTION_NAME;
	}

	public String actionDescription() {
		return "Create a new sub-collection";
	}


	public int width() {
		return WIDTH;
	}

	public int height() {
		return HEIGHT;
	}

	@Override
	public boolean modal() {
		return true;
	}

}
