/*
 * Base for update actions on one referenced object, passing the referent's type name and the
 * reference to ActionInterface.
 */
package arc.gui.action;

import arc.gui.object.action.ActionInterface;
import arc.gui.object.action.precondition.ActionPrecondition;
import arc.mf.object.ObjectRef;

import java.util.List;

import javafx.stage.Window;

/**
 * An action that changes one existing object.
 */
public abstract class UpdateActionInterface<T> extends ActionInterface<T> {

    public UpdateActionInterface(ObjectRef<T> o, List<ActionPrecondition> preconditions, Window owner, int width,
            int height) {
        // A null reference gives a null type name instead of a NullPointerException.
        super(o == null ? null : o.referentTypeName(), o, preconditions, owner, width, height);
    }
}
