/*
 * Serves as the base for an action that shows a user interface, either a dialog or a wizard, for
 * zero, one or several object references, and that manages resolving and locking those objects
 * around it. execute collects the objects. With none, it builds the interface straight away.
 * Otherwise it resolves the refs that need it, locking them too unless needToLock returns false,
 * and only then builds the interface through createInterface and shows it on the application
 * thread. On the dialog path, OK runs the component as an asynchronous action, a plain action or
 * nothing; the single object's lock is released on success or cancel, and the outcome goes to an
 * optional ActionListener. The wizard path does the same through wizard events. Open dialogs
 * follow title and button changes announced by notifyActionHasChanged, and they close after
 * resetting the objects if server connectivity drops.
 */
package arc.gui.object.action;

import arc.exception.ThrowableUtil;
import arc.gui.InterfaceComponent;
import arc.gui.InterfaceCreateHandler;
import arc.gui.InterfaceFactory;
import arc.gui.dialog.Dialog;
import arc.gui.dialog.DialogCallback;
import arc.gui.dialog.DialogCloseAction;
import arc.gui.dialog.DialogCloseListener;
import arc.gui.dialog.DialogFactory;
import arc.gui.jfx.widget.wizard.Wizard;
import arc.gui.jfx.widget.wizard.WizardListener;
import arc.gui.object.action.precondition.ActionPrecondition;
import arc.mf.client.ExServiceError;
import arc.mf.client.util.Action;
import arc.mf.client.util.ActionListener;
import arc.mf.client.util.AsynchronousAction;
import arc.mf.client.util.CanBeDisabledAction;
import arc.mf.client.util.Mutable;
import arc.mf.desktop.server.ServerConnectivityListener;
import arc.mf.desktop.server.Session;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.event.SystemEventChannel;
import arc.mf.object.ObjectLock;
import arc.mf.object.ObjectRef;
import arc.mf.object.ObjectResolveAllHandler;
import arc.mf.session.ServiceErrorHandler;
import arc.utils.Predicate;
import arc.utils.Transform;
import arc.utils.Transformer;

import java.util.ArrayList;
import java.util.List;

import javafx.stage.Window;

public abstract class ActionInterface<T> implements InterfaceFactory, CanBeDisabledAction {

    /**
     * Lets an open dialog refresh its title and button text when notifyActionHasChanged is called.
     */
    private static interface ActionChangeListener {
        public void notifyActionHasChanged();
    }

    /**
     * Type name used as the title target when there is no single object.
     */
    private String _otype;
    /**
     * Single-object form. It is null in the list form and when no object was given.
     */
    private Mutable<? extends ObjectRef<T>> _o;
    /**
     * List form. When non-null it takes precedence over _o in numberOfObjects and objects.
     */
    private List<Mutable<? extends ObjectRef<T>>> _os;
    private int _width;
    private int _height;
    private boolean _modal;
    private List<ActionPrecondition> _preconditions;
    /**
     * Created on the first add; it holds one entry per dialog that is currently open.
     */
    private List<ActionChangeListener> _als;
    private Window _owner;

    public ActionInterface(String otype, List<ActionPrecondition> preconditions, Window owner, int width, int height) {
        // The cast to a raw Mutable picks the Mutable constructor, because a bare null would be
        // ambiguous between the overloads.
        this(otype, (Mutable) null, preconditions, owner, width, height);
    }

    public ActionInterface(String otype, ObjectRef<T> o, List<ActionPrecondition> preconditions, Window owner, int width, int height) {
        // Wrapping in a Mutable means object() reads the current value when it is called; a null
        // ref stays null and gives zero objects.
        this(otype, o == null ? null : new Mutable<ObjectRef<T>>(o), preconditions, owner, width, height);
    }

    public ActionInterface(String otype, Mutable<? extends ObjectRef<T>> o, List<ActionPrecondition> preconditions, Window owner, int width, int height) {
        _otype = otype;
        _o = o;
        _os = null;
        _owner = owner;
        _width = width;
        _height = height;
        _modal = false;
        _preconditions = preconditions;
    }

    public ActionInterface(String otype, List<Mutable<? extends ObjectRef<T>>> os, List<ActionPrecondition> preconditions, Window owner, int width, int height) {
        _otype = otype;
        _owner = owner;
        _o = null;
        _os = os;
        _width = width;
        _height = height;
        _modal = false;
        _preconditions = preconditions;
    }

    /**
     * Wraps each ref in its own Mutable for the list constructor. A null list gives null, and an
     * empty list gives an empty list.
     */
    protected static <T> List<Mutable<? extends ObjectRef<T>>> mutables(List<? extends ObjectRef<T>> os) {
        if (os == null) {
            return null;
        }
        List<Mutable<? extends ObjectRef<T>>> ms = new ArrayList<Mutable<? extends ObjectRef<T>>>(os.size());
        for (ObjectRef<T> o : os) {
            ms.add(new Mutable<ObjectRef<T>>(o));
        }
        return ms;
    }

    /**
     * Example: one ref gives 1, a list of three gives 3, and neither form gives 0.
     */
    public int numberOfObjects() {
        if (_os == null) {
            if (_o == null) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return _os.size();
        }
    }

    public ObjectRef<T> object() {
        if (_o == null) {
            return null;
        }
        return _o.value();
    }

    /**
     * Returns null rather than an empty list when there are no objects, and execute relies on that
     * to skip resolving. The list form maps each Mutable to its value at the time of the call.
     */
    public List<ObjectRef<T>> objects() {
        if (_os == null) {
            if (_o == null) {
                return null;
            } else {
                List<ObjectRef<T>> os = new ArrayList<ObjectRef<T>>(1);
                os.add(_o.value());
                return os;
            }
        }
        return Transform.transformNE(_os,
                new Transformer<Mutable<? extends ObjectRef<T>>, ObjectRef<T>>() {
                    @Override
                    public ObjectRef<T> transform(Mutable<? extends ObjectRef<T>> m) throws Throwable {
                        return m.value();
                    }
                });
    }

    public int width() {
        return _width;
    }

    public int height() {
        return _height;
    }

    public boolean modal() {
        return _modal;
    }

    public void setModal(boolean modal) {
        _modal = modal;
    }

    public List<ActionPrecondition> preconditions() {
        return _preconditions;
    }

    /**
     * Null entries are dropped; each remaining one is kept when its evaluate() says it applies
     * before interaction.
     */
    public List<ActionPrecondition> beforeInteractionPreconditions() {
        return Transform.filter(_preconditions,
                new Predicate<ActionPrecondition>() {
                    @Override
                    public boolean eval(ActionPrecondition pc) throws Throwable {
                        if (pc == null) {
                            return false;
                        }
                        return pc.evaluate().beforeInteraction();
                    }
                });
    }

    /**
     * Same filtering as above, but keeps the preconditions that apply during interaction.
     */
    public List<ActionPrecondition> duringInteractionPreconditions() {
        return Transform.filter(_preconditions, new Predicate<ActionPrecondition>() {
            public boolean eval(ActionPrecondition pc) throws Throwable {
                if (pc == null) {
                    return false;
                }
                return pc.evaluate().duringInteraction();
            }
        });
    }

    @Override
    public final void execute() throws Throwable {
        // This is null only when no object was given. An empty list still takes the resolve path,
        // where nothing needs resolving.
        List<ObjectRef<T>> os = objects();
        if (os == null) {
            displayActionDialog((ActionListener) null);
        } else {
            resolveLockAndExecute(os);
        }
    }

    /**
     * Only refs that report needToResolve(true) are resolved. Once the dialog completes, its
     * listener releases any lock those refs hold.
     */
    private void resolveLockAndExecute(final List<ObjectRef<T>> os) throws Throwable {
        List<ObjectRef<T>> toResolve = new ArrayList<ObjectRef<T>>();
        for (ObjectRef<T> o : os) {
            if (o.needToResolve(true)) {
                toResolve.add(o);
            }
        }
        if (toResolve.size() == 0) {
            // None of the objects need resolving.
            displayActionDialog(new ActionListener() {
                @Override
                public void executed(boolean succeeded) throws Throwable {
                    for (ObjectRef<T> o : toResolve) {
                        ObjectLock l = o.lock();
                        if (l != null) {
                            l.release();
                        }
                    }
                }
            });
        } else {
            ObjectResolveAllHandler<T> orh = new ObjectResolveAllHandler<T>() {
                @Override
                public void resolved(List<T> os) throws Throwable {
                    // A null result list means no dialog is shown.
                    if (os != null) {
                        displayActionDialog(new ActionListener() {
                            @Override
                            public void executed(boolean succeeded) throws Throwable {
                                for (ObjectRef<T> o : toResolve) {
                                    ObjectLock l = o.lock();
                                    if (l != null) {
                                        l.release();
                                    }
                                }
                            }
                        });
                    }
                }
            };
            // Resolving and locking in one call means the dialog opens only after every lock has
            // been obtained; failures come to the handler below.
            if (needToLock()) {
                ObjectRef.resolveAndLockAll(toResolve, orh, new ServiceErrorHandler() {
                    @Override
                    public boolean handle(String context, String service, String args, int nbOutputs, Throwable se) {
                        // Refused: each ref is reset, which releases its lock, once its own lock
                        // call is answered (a resolve waits behind the call in flight).
                        for (ObjectRef<T> o : toResolve) {
                            ThrowableUtil.runWithError("Releasing locks", () -> o.resolve(r -> o.reset()));
                        }
                        // The result of the overload chain tells whether the error was handled; by
                        // default it is not.
                        return handleResolveAndLockError(context, service, args, nbOutputs, se);
                    }
                });
            } else {
                ObjectRef.resolveAll(toResolve, orh);
            }
        }
    }

    protected boolean needToLock() {
        return true;
    }

    /**
     * Each overload drops some arguments and delegates to the next, so a subclass can override at
     * the level of detail it needs. A throwable that is not an ExServiceError is never handled
     * here.
     */
    protected boolean handleResolveAndLockError(String context, String service, String args, int nbOutputs, Throwable se) {
        if (se instanceof ExServiceError) {
            return handleResolveAndLockError(context, service, args, nbOutputs, (ExServiceError) se);
        }
        return false;
    }

    protected boolean handleResolveAndLockError(String context, String service, String args, int nbOutputs, ExServiceError se) {
        return handleResolveAndLockError(context, service, se);
    }

    protected boolean handleResolveAndLockError(String context, String service, ExServiceError se) {
        return handleResolveAndLockError(service, se);
    }

    protected boolean handleResolveAndLockError(String service, ExServiceError se) {
        return handleResolveAndLockError(se);
    }

    protected boolean handleResolveAndLockError(ExServiceError se) {
        return false;
    }

    /**
     * Acts only on object(), which is null in the list form.
     */
    private void unlockIfLocked() throws Throwable {
        ObjectRef<T> o = object();
        if (o != null) {
            ObjectLock lock = o.lock();
            if (lock != null) {
                lock.release();
            }
        }
    }

    /**
     * The subclass builds the interface through createInterface. Once it is created, showing it is
     * moved onto the application thread.
     */
    private void displayActionDialog(final ActionListener al) throws Throwable {
        createInterface(new InterfaceCreateHandler() {
            @Override
            public void created(InterfaceComponent ic) {
                displayActionDialog(ic, al);
            }
        });
    }

    private void displayActionDialog(final InterfaceComponent ic, final ActionListener al) {
        ApplicationThread.executeWithError("Display action dialog", new ThrowableUtil.RunnableWithError() {
            @Override
            public void run() throws Throwable {
                doDisplayAction(ic, al);
            }
        });
    }

    private void doDisplayActionDialog(final InterfaceComponent ic, final ActionListener al) throws Throwable {
        String ok = actionButtonName();
        // With no action button name, the only meaningful button is labelled Dismiss; otherwise it
        // is labelled Cancel.
        final String cancel = ok == null ? "Dismiss" : "Cancel";
        String t = title();
        final int w = width();
        final int h = height();
        DialogCallback dc = new DialogCallback() {
            @Override
            public void ok(final DialogCloseAction ca) throws Throwable {
                // An asynchronous component closes the dialog only when it reports back. On
                // success the lock is released, and system events are checked at once so that
                // other views pick up the change.
                if (ic instanceof AsynchronousAction) {
                    AsynchronousAction aa = (AsynchronousAction) ic;
                    aa.execute(new ActionListener() {
                        @Override
                        public void executed(boolean succeeded) throws Throwable {
                            ca.executed(succeeded);
                            if (succeeded) {
                                unlockIfLocked();
                                SystemEventChannel.checkNow();
                            }
                            if (al != null) {
                                al.executed(succeeded);
                            }
                        }
                    });
                } else if (ic instanceof Action) {
                    Action a = (Action) ic;
                    // If the action throws, the close action is not told, the listener gets false
                    // and the error is rethrown.
                    try {
                        a.execute();
                        unlockIfLocked();
                        ca.executed(true);
                        if (al != null) {
                            al.executed(true);
                        }
                    } catch (Throwable e) {
                        if (al != null) {
                            al.executed(false);
                        }
                        throw e;
                    }
                } else {
                    // A component that is neither kind just closes with success.
                    unlockIfLocked();
                    ca.executed(true);
                    if (al != null) {
                        al.executed(true);
                    }
                }
                // Runs as soon as the branch returns, so for an asynchronous component it can run
                // before the result is reported.
                finished();
            }

            @Override
            public void cancel() throws Throwable {
                unlockIfLocked();
                cancelled();
                if (al != null) {
                    al.executed(false);
                }
            }
        };

        final Dialog dialog = DialogFactory.create(owner(), t, ok, cancel, ic, w, h, modal(), dc);
        // Stays registered for the dialog's lifetime and is removed on close, so that later
        // notifications no longer touch closed dialogs.
        ActionChangeListener acl = new ActionChangeListener() {
            @Override
            public void notifyActionHasChanged() {
                dialog.setTitle(title());
                dialog.setActionText(actionButtonName());
            }
        };
        addActionChangeListener(acl);
        dialog.addCloseListener(new DialogCloseListener() {
            @Override
            public void closed(Dialog d) {
                removeActionChangeListener(acl);
            }
        });

        // Add a listener to handle if we drop connectivity
        ServerConnectivityListener l = new ServerConnectivityListener() {

            @Override
            public void disconnected() {
                // The cleanup runs on the application thread, where the dialog's other handling
                // also takes place.
                ApplicationThread.executeWithError("Cleanup after lost connectivity during dialog", new ThrowableUtil.RunnableWithError() {
                    @Override
                    public void run() throws Throwable {
                        releaseLocks();
                        dialog.hide();
                        dialog.close();
                    }

                });
            }

            @Override
            public void connected() {
            }
        };
        // Removed when the dialog closes, so the session holds this listener only while the dialog
        // is open.
        Session.addListener(l);
        dialog.addCloseListener(new DialogCloseListener() {

            @Override
            public void closed(Dialog d) {
                Session.removeListener(l);
            }
        });
        dialog.show();
    }

    /**
     * Resets every ref, in the single-object form as well as the list form; with no objects it
     * does nothing.
     */
    private void releaseLocks() throws Throwable {
        List<ObjectRef<T>> os = objects();
        if (os == null) {
            return;
        }
        for (ObjectRef<T> o : os) {
            o.reset();
        }
    }

    /**
     * A wizard has no OK callback. Its finished and cancelled events release the lock and run the
     * hooks, and on finish the subclass's finished hook runs before the listener.
     */
    private void doDisplayActionWizard(Wizard w, final ActionListener al) {
        w.addListener(new WizardListener() {
            @Override
            public void cancelled() throws Throwable {
                unlockIfLocked();
                ActionInterface.this.cancelled();
                if (al != null) {
                    al.executed(false);
                }
            }

            @Override
            public void finished() throws Throwable {
                unlockIfLocked();
                SystemEventChannel.checkNow();
                ActionInterface.this.finished();
                if (al != null) {
                    al.executed(true);
                }
            }
        });
        w.show();
    }

    private void doDisplayAction(InterfaceComponent ic, final ActionListener al) throws Throwable {
        if (ic instanceof Wizard) {
            Wizard w = (Wizard) ic;
            doDisplayActionWizard(w, al);
        } else {
            doDisplayActionDialog(ic, al);
        }
    }

    public Window owner() {
        return this._owner;
    }

    /**
     * Example: actionName "Destroy" with no single object and type "asset" gives "Destroy asset";
     * with an object, its id string replaces the type.
     */
    public String title() {
        ObjectRef<T> or = object();
        String target;
        if (or == null) {
            target = _otype;
        } else {
            target = or.idToString();
        }
        return actionName() + " " + target;
    }

    public abstract String actionName();

    /**
     * Defaults to actionName. A null return changes the other button's label to Dismiss.
     */
    public String actionButtonName() {
        return actionName();
    }

    private void addActionChangeListener(ActionChangeListener al) {
        if (_als == null) {
            _als = new ArrayList<ActionChangeListener>();
        }
        _als.add(al);
    }

    private void removeActionChangeListener(ActionChangeListener al) {
        if (_als == null) {
            return;
        }
        _als.remove(al);
    }

    /**
     * Call this after changing what title or actionButtonName return, so that each open dialog is
     * updated.
     */
    protected void notifyActionHasChanged() {
        if (_als != null) {
            for (ActionChangeListener l : _als) {
                l.notifyActionHasChanged();
            }
        }
    }

    public String actionDescription() {
        return null;
    }

    /**
     * Built by DisabledActionInterface.create, using this action's width and height.
     */
    @Override
    public Action disabledAction(String reason) {
        return DisabledActionInterface.create(this, reason);
    }

    /**
     * Hook that runs when the dialog or wizard is cancelled, after the lock is released; by
     * default it does nothing.
     */
    protected void cancelled() {
    }

    /**
     * Hook that runs after OK or wizard finish; by default it does nothing.
     */
    protected void finished() {
    }
}
