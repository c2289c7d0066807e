/*
 * Confirmation component for destroying the assets whose content is stored in an archive asset. It
 * shows a bold message naming the asset id, and execute passes the listener to the asset
 * reference's exploded-asset destroy call.
 */
package arc.mf.widgets.asset.actions;

import arc.gui.ValidatedInterfaceComponent;
import arc.gui.jfx.widget.util.TextUtil;
import arc.mf.client.util.ActionListener;
import arc.mf.client.util.AsynchronousAction;
import arc.mf.model.asset.AssetRef;

import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

public class AssetDestroyExplodedGUI extends ValidatedInterfaceComponent implements AsynchronousAction {

    private AssetRef _a;

    private StackPane _sp;

    /**
     * The pane is built once here; gui returns the same instance on each call.
     */
    public AssetDestroyExplodedGUI(AssetRef ar) {
        _a = ar;

        _sp = new StackPane();
        Text msg = new Text("Confirm destruction of all assets that have content store in archive: " + _a.id());
        TextUtil.setBold(msg);

        _sp.getChildren().add(msg);

    }

    @Override
    public void execute(ActionListener l) throws Throwable {
        _a.destroyExplodedAssets(l);
    }

    @Override
    public Node gui() {

        return _sp;
    }

}
