/*
 * A singleton divider entry with no label, description or widget; Menu detects it with instanceof
 * when tidying separators.
 */
package arc.gui.menu;

import javafx.scene.Node;

public class Separator implements Entry {

    public final static Entry INSTANCE = new Separator();

    private Separator() {

    }

    @Override
    public String label() {
        return null;
    }

    @Override
    public String description() {
        return null;
    }

    @Override
    public Node widget() {

        return null;
    }

}
