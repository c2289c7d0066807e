/*
 * Stands in for an action and, when executed, posts a non-scrolling dialog of fixed size that
 * shows the reason text with a Dismiss button.
 */
package arc.gui.action;

import arc.gui.image.StandardImages;
import arc.gui.jfx.widget.dialog.Dialog;
import arc.gui.jfx.widget.scroll.ScrollPolicy;
import arc.mf.client.util.Action;

import javafx.scene.text.Text;

/**
 * Stands in for an action that cannot run: executing it tells the user why instead.
 */
public class DisabledAction implements Action {

    /**
     * Dialog size in pixels used for the reason message.
     */
    public static final int WIDTH = 300;
    public static final int HEIGHT = 200;

    private String _reason;

    public DisabledAction(String reason) {
        _reason = reason;
    }

    @Override
    public void execute() throws Throwable {
        Dialog.postDialog(StandardImages.DISABLED, "Not available", "Dismiss", null, new Text(_reason), WIDTH, HEIGHT,
                ScrollPolicy.NONE, null);
    }

    /**
     * Returns a DisabledAction built from the reason.
     */
    public static Action create(Action action, String reason) {
        return new DisabledAction(reason);
    }
}
