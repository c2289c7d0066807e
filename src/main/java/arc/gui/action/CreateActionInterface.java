package arc.gui.action;

import arc.gui.object.action.ActionInterface;
import arc.gui.object.action.precondition.ActionPrecondition;

import java.util.List;

import javafx.stage.Window;

/**
 * An action that creates an object of the given type, so there is no object to act on yet.
 */
public abstract class CreateActionInterface<T> extends ActionInterface<T> {

    public CreateActionInterface(String otype, List<ActionPrecondition> preconditions, Window owner, int width,
            int height) {
        super(otype, preconditions, owner, width, height);
    }
}
