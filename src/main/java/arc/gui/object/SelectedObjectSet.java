package arc.gui.object;

import java.util.List;

/**
 * The objects selected where a menu was opened; read when needed, so it can follow a live
 * selection.
 */
public interface SelectedObjectSet {

    public List<?> selections();
}
