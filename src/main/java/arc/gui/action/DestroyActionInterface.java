/*
 * Base for destroy actions, whose target is one reference, a mutable holding a reference, or a
 * list of references. Each constructor derives the referent type name from its target and passes
 * it with the target to ActionInterface, and actionName always reports "Destroy".
 */
package arc.gui.action;

import arc.gui.object.action.ActionInterface;
import arc.gui.object.action.precondition.ActionPrecondition;
import arc.mf.client.util.Mutable;
import arc.mf.object.ObjectRef;

import java.util.List;

import javafx.stage.Window;

/**
 * An action that destroys one object, the object a mutable refers to, or a list of objects.
 */
public abstract class DestroyActionInterface<T> extends ActionInterface<T> {

    public static final String ACTION_NAME = "Destroy";

    public DestroyActionInterface(ObjectRef<T> o, List<ActionPrecondition> preconditions, Window owner, int width,
            int height) {
        // A null reference gives a null type name rather than failing.
        super(o == null ? null : o.referentTypeName(), o, preconditions, owner, width, height);
    }

    public DestroyActionInterface(Mutable<ObjectRef<T>> o, List<ActionPrecondition> preconditions, Window owner,
            int width, int height) {
        // The mutable and its current value must both be non-null, and the type name is read from
        // the value at construction time.
        super(o.value().referentTypeName(), o, preconditions, owner, width, height);
    }

    public DestroyActionInterface(List<? extends ObjectRef<T>> os, List<ActionPrecondition> preconditions,
            Window owner, int width, int height) {
        // The type name comes from the first element, so a list of two references takes the first
        // one's type; a null or empty list gives a null name.
        super(os == null || os.isEmpty() ? null : os.get(0).referentTypeName(), mutables(os), preconditions, owner, width, height);
    }

    @Override
    public String actionName() {
        return ACTION_NAME;
    }
}
