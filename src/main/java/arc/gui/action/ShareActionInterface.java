package arc.gui.action;

import arc.gui.object.action.ActionInterface;
import arc.gui.object.action.precondition.ActionPrecondition;
import arc.mf.object.ObjectRef;

import java.util.List;

import javafx.stage.Window;

/**
 * An action that makes one object, and what it holds, available elsewhere.
 */
public abstract class ShareActionInterface<T> extends ActionInterface<T> {

    public ShareActionInterface(ObjectRef<T> o, List<ActionPrecondition> preconditions, Window owner, int width,
            int height) {
        super(o == null ? null : o.referentTypeName(), o, preconditions, owner, width, height);
    }
}
