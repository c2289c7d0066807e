/*
 * Serves as the base for an action shown in place of one that cannot run. execute opens a modal
 * dialog that takes its owner and title from the wrapped ActionInterface, has a single Dismiss
 * action and uses this object as its content. Pressing Dismiss just closes the dialog with
 * success. create builds the DisabledObjectAction form, sized like the wrapped action.
 */
package arc.gui.object.action;

import arc.gui.InterfaceComponent;
import arc.gui.dialog.Dialog;
import arc.gui.dialog.DialogCallback;
import arc.gui.dialog.DialogCloseAction;
import arc.gui.dialog.DialogFactory;
import arc.gui.jfx.object.action.DisabledObjectAction;
import arc.mf.client.util.Action;
import arc.mf.object.ObjectRef;

import javafx.stage.Window;

public abstract class DisabledActionInterface<T> implements InterfaceComponent, Action {

    /**
     * Default size for the two-argument constructor; create passes the wrapped action's size
     * instead.
     */
    public static final int WIDTH = 300;
    public static final int HEIGHT = 200;
    public static final String ACTION_NAME = "Dismiss";

    private ActionInterface<T> _a;
    private int _width;
    private int _height;

    public DisabledActionInterface(ActionInterface<T> a, String reason) {
        this(a, reason, WIDTH, HEIGHT);
    }

    public DisabledActionInterface(ActionInterface<T> a, String reason, int width, int height) {
        _a = a;
        _width = width;
        _height = height;
    }

    public ObjectRef<T> object() {
        return _a.object();
    }

    public int width() {
        return _width;
    }

    public int height() {
        return _height;
    }

    public String actionName() {
        return ACTION_NAME;
    }

    public boolean modal() {
        return true;
    }

    @Override
    public final void execute() throws Throwable {
        displayActionDialog();
    }

    private void displayActionDialog() throws Throwable {
        Window owner = _a.owner();
        String title = _a.title();
        String ok = actionName();
        int width = width();
        int height = height();
        // No cancel label is passed, only the Dismiss action name.
        Dialog dialog = DialogFactory.create(owner, title,
                ok, null, this, width, height, modal(), new DialogCallback() {

                    @Override
                    public void ok(DialogCloseAction ca) throws Throwable {
                        // Closes with success and does nothing else.
                        ca.executed(true);
                    }

                    @Override
                    public void cancel() {
                    }
                });
        // The action is enabled explicitly so that Dismiss can be pressed at once.
        dialog.enableAction();
        dialog.show();
    }

    /**
     * The size comes from the wrapped action rather than from WIDTH and HEIGHT.
     */
    public static <T> DisabledActionInterface<T> create(ActionInterface<T> a, String reason) {
        return new DisabledObjectAction<T>(a, reason, a.width(), a.height());
    }

}
