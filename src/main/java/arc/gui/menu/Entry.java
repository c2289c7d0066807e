/*
 * Common contract for menu items: label, description and JavaFX widget.
 */
package arc.gui.menu;

import javafx.scene.Node;

public interface Entry {

    public String label();

    public String description();

    public Node widget();
}
