/*
 * A button that opens a context menu just below itself when clicked. The menu comes from a menu
 * model, either given directly or delivered later by a future; until one is available, or if none
 * is, clicking does nothing.
 */
package arc.gui.jfx.widget.menu;

import arc.gui.menu.Menu;
import arc.mf.client.future.Future;
import arc.mf.client.future.FutureResult;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

public class LocatedMenu extends HBox {

    /**
     * Read at each click, so a menu set later by the future is used without rebuilding the button.
     */
    private ContextMenu _cm;

    public LocatedMenu(Future<Menu> fm, String label) {

        this((Menu) null, label);
        // A null menu from the future leaves _cm null and the button inert.
        fm.then(new FutureResult<Menu>() {

            @Override
            public void result(Menu m) throws Throwable {
                if (m != null) {
                    _cm = ContextMenuUtil.convert(m);
                }
            }
        });
    }

    public LocatedMenu(Menu m, String label) {

        this(m, new Text(label));
    }

    /**
     * The label node becomes the button's graphic.
     */
    public LocatedMenu(Menu m, Node label) {

        if (m != null) {
            _cm = ContextMenuUtil.convert(m);
        }
        final Button b = new Button();
        b.setGraphic(label);
        b.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {

                if (_cm != null) {
                    _cm.show(b, Side.BOTTOM, 0, 0);
                }
            }
        });
        getChildren().add(b);
    }
}
