/*
 * Opens a modal download dialog for one collection, using the shared asset download interface. No
 * preconditions are given, and the sizes passed to the parent are zero while width and height
 * return fixed values.
 */
package arc.mf.widgets.asset.namespace.actions;

import arc.gui.InterfaceCreateHandler;
import arc.gui.object.action.ActionInterface;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.widgets.asset.actions.AssetDownloadGUI;

import java.util.List;

import javafx.stage.Window;

public class NamespaceDownloadAction extends ActionInterface<Namespace> {

	public static final int WIDTH = 500;

	public static final int HEIGHT = 200;

	public static final String ACTION_NAME = "Download";

	private NamespaceRef _ns;

	public NamespaceDownloadAction(Window w, NamespaceRef ns, List<NamespaceRef> l) {
		super("Collection", null, w, 0, 0);
		_ns = ns;
	}

	@Override
	public void createInterface(InterfaceCreateHandler ch) throws Throwable {

		// With a null collection no interface is handed to the handler.
		if (_ns != null) {
			ch.created(new AssetDownloadGUI(owner(), _ns));
		}
	}

	@Override
	public String actionName() {
		return ACTION_NAME;
	}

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
