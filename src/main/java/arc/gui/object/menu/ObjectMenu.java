package arc.gui.object.menu;

import arc.gui.image.Image;
import arc.gui.menu.Entry;
import arc.gui.menu.Menu;
import arc.gui.object.action.ActionInterface;
import arc.gui.object.action.ActionInterfaceEntry;
import arc.gui.object.action.precondition.ActionPrecondition;
import arc.gui.object.action.precondition.ActionPreconditionListener;
import arc.gui.object.action.precondition.ActionPreconditionOutcome;
import arc.mf.client.util.Mutable;
import arc.mf.client.util.StateChangeListener;
import arc.mf.object.ObjectRef;

import java.util.List;

/**
 * A simple menu that presents the developer with a simple, user friendly, way to show a list of actions
 * for a given object. The menu will apply the pre-conditions for each action in order to
 * disable the entry if there are pre-conditions that are not satisfied.
 * <p>
 * Generally, this popup menu is constructed to the point where it can be added to a parent menu for rendering.
 * Once it has been populated with the appropriate items, it is then shown to the user.
 *
 */
public class ObjectMenu<T> extends Menu {

    /**
     * Starts dirty so the first preShow evaluates the preconditions. Adding an action or changing
     * the referenced object sets it again.
     */
    private boolean _dirty = true;

    public ObjectMenu(ObjectRef<T> o) {

        super(o.referentTypeName());
    }

    public ObjectMenu(String label) {

        super(label);
    }

    /**
     * When the mutable reference changes, the preconditions must be re-run against the new object
     * the next time the menu is shown.
     */
    public ObjectMenu(String label, Mutable<ObjectRef<T>> o) {

        super(label);

        o.addChangeListener(new StateChangeListener() {

            @Override
            public void notifyOfChangeInState() {

                _dirty = true;
            }

        });
    }

    public void add(ActionInterface<T> ai) {

        ActionInterfaceEntry ae = new ActionInterfaceEntry(ai);
        this.add(ae);
        _dirty = true;
    }

    public void add(Image icon, ActionInterface<T> ai) {

        ActionInterfaceEntry ae = new ActionInterfaceEntry(icon, ai);
        this.add(ae);
        _dirty = true;
    }

    /**
     * For each action, execute the pre-conditions (if the menu has changed since last shown).
     */
    @Override
    public void preShow() throws Throwable {
        if (_dirty) {
            // The flag is cleared before the preconditions run. If one of them throws, evaluation
            // is not retried until the menu becomes dirty again.
            _dirty = false;
            executeAllPreconditions();
        }
    }

    @SuppressWarnings("unchecked")
    private void executeAllPreconditions() throws Throwable {
        List<Entry> es = entries();
        if (es == null)
            return;

        for (Entry e : es) {
            if (e instanceof ActionInterfaceEntry) {
                ActionInterfaceEntry ae = (ActionInterfaceEntry) e;
                // This unchecked cast assumes action entries were added through
                // add(ActionInterface<T>).
                ActionInterface<T> ai = (ActionInterface<T>) ae.action();
                executePreconditions(ai, ae);
            }
        }
    }

    private void executePreconditions(ActionInterface<T> ai, ActionInterfaceEntry ae) throws Throwable {

        // Only the before-interaction preconditions decide whether the entry is enabled.
        List<ActionPrecondition> ps = ai.beforeInteractionPreconditions();
        if (ps == null || ps.isEmpty()) {
            // No pre-conditions implicitly valid
            return;
        }

        // Disable the entry by default
        ae.disable();

        for (ActionPrecondition p : ps) {
            p.execute(new ActionPreconditionListener() {

                @Override
                public void executed(ActionPreconditionOutcome outcome, String message) {

                    // Outcomes may arrive in any order. A pass re-enables the entry only if no
                    // failure has soft-disabled it, so a single failure keeps it disabled whatever
                    // order the outcomes arrive in.
                    if (outcome.equals(ActionPreconditionOutcome.PASS)) {

                        // If the entry has not been soft disabled, then re-enable the
                        // menu option
                        if (!ae.softDisabled()) {

                            ae.enable();
                        }
                    }
                    else {

                        if (outcome.equals(ActionPreconditionOutcome.CONDITIONAL_PASS)) {
                            // If the precondition is conditional, but passes, then allow
                            // the menu option to work
                            // if not already disabled
                            if (!ae.softDisabled()) {

                                ae.enable();
                            }
                        }
                        else {
                            // Otherwise, there is a failure, so ensure the menu stays
                            // disabled and explicitly state the reason. Chain on
                            // any existing reason for the soft disable
                            String reason = ae.disabledReason();
                            // Several failures build up one reason, for example "A AND B" after
                            // failures with messages A then B.
                            if (reason != null)
                                message = reason + " AND " + message;

                            ae.softDisable(message);

                        }
                    }
                }
            });
        }
    }
}
