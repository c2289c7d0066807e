package arc.gui.message;

import arc.gui.InterfaceComponent;

import javafx.scene.Node;

/**
 * Shows one status message at a time, with the icon of its Status.
 */
public interface StatusArea extends InterfaceComponent {

    public void setStatus(Status status, String message);

    public void clear();

    @Override
    public Node gui();
}
