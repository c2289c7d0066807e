package arc.gui;

import javafx.scene.Node;

/**
 * A piece of user interface that can be placed in a dialog, wizard page or window.
 */
public interface InterfaceComponent {

    public Node gui() throws Throwable;
}
