/*
 * Describes an action that destroys one or more referenced objects, optionally guarded by
 * preconditions. The constructors differ only in how these are given: a single reference, a
 * Mutable holding one, or a list of references; a lone precondition is wrapped into a list and a
 * missing one is passed as null. Every constructor ends in DestroyActionInterface. createInterface
 * builds a DestroyObjectActionGUI from the superclass's objects and during-interaction
 * preconditions and passes it to the handler.
 */
package arc.gui.jfx.object.action;

import arc.gui.InterfaceCreateHandler;
import arc.gui.action.DestroyActionInterface;
import arc.gui.object.action.precondition.ActionPrecondition;
import arc.mf.client.util.Mutable;
import arc.mf.object.CanBeDestroyed;
import arc.mf.object.ObjectRef;
import arc.utils.ListUtil;

import java.util.List;

import javafx.stage.Window;

public abstract class DestroyObjectAction<T extends CanBeDestroyed> extends DestroyActionInterface<T> {
    
    /**
     * A null precondition list reaches the GUI, which adds its precondition area only when
     * ListUtil.isEmpty reports the list as not empty.
     */
    public DestroyObjectAction(ObjectRef<T> o, Window owner, int width, int height) { this(o, owner, width, height, (List<ActionPrecondition>)null); }
    public DestroyObjectAction(ObjectRef<T> o, Window owner, int width, int height, ActionPrecondition pc) { this(o, owner, width, height, ListUtil.list(pc)); }
    public DestroyObjectAction(ObjectRef<T> o, Window owner, int width, int height, List<ActionPrecondition> ps) {
        super(o, ps, owner, width, height);
    }
    
    public DestroyObjectAction(Mutable<ObjectRef<T>> o, Window owner, int width, int height) { this(o, owner, width, height, (List<ActionPrecondition>)null); }
    public DestroyObjectAction(Mutable<ObjectRef<T>> o, Window owner, int width, int height, ActionPrecondition pc) { this(o, owner, width, height, ListUtil.list(pc)); }
    public DestroyObjectAction(Mutable<ObjectRef<T>> o, Window owner, int width, int height, List<ActionPrecondition> ps) {
        super(o, ps, owner, width, height);
    }
    
    public DestroyObjectAction(List<? extends ObjectRef<T>> os, Window owner, int width, int height, ActionPrecondition pc) { this(os, owner, width, height, ListUtil.list(pc)); }
    public DestroyObjectAction(List<? extends ObjectRef<T>> os, Window owner, int width, int height, List<ActionPrecondition> ps) {
        super(os, ps, owner, width, height);
    }

    /**
     * The owner window and size go only to the superclass; the GUI is built from the objects and
     * preconditions alone.
     */
    public void createInterface(InterfaceCreateHandler ch) throws Throwable {
        
        ch.created(new DestroyObjectActionGUI<T>(objects(), duringInteractionPreconditions()));        
    }

}
