/*
 * Runs a list of action preconditions one at a time, shows each one's progress and outcome in a
 * status area, and reports validity through MustBeValid. Each precondition is wrapped so its
 * outcome can be recorded. Calling execute starts the chain, and each reported outcome triggers
 * the next unexecuted one. A FAIL outcome stops the chain, so change listeners are notified only
 * once every precondition has reported a non-failing outcome.
 */
package arc.gui.object.action.precondition;

import arc.gui.InterfaceComponent;
import arc.gui.message.Status;
import arc.gui.message.StatusArea;
import arc.mf.client.util.IsNotValid;
import arc.mf.client.util.IsValid;
import arc.mf.client.util.MustBeValid;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.Validity;
import arc.utils.Transform;
import arc.utils.Transformer;

import java.util.List;
import java.util.Vector;

import javafx.scene.Node;

/**
 * The default implementation of the interface used to represent the pre-condition checks.
 * <p>
 * The pre-conditions are executed one after the other, the outcome of each being reported in the
 * status area. Once all of them have been executed, the change listeners are notified.
 *
 */
public class ActionPreconditionInterface implements InterfaceComponent, MustBeValid {

    /**
     * Pairs a precondition with its reported outcome; a null outcome means it has not reported
     * yet, which is how executeNext finds the next one to run.
     */
    private class ExecutedPrecondition {

        private ActionPrecondition _pc;
        private ActionPreconditionOutcome _oc;

        public ExecutedPrecondition(ActionPrecondition pc) {
            _pc = pc;
            _oc = null;
        }

        public boolean executed() {
            if (_oc == null)
                return false;
            else
                return true;
        }

        public String description() {

            return _pc.description();
        }

        /**
         * The outcome is stored before notifyOfOutcome runs, so that executeNext skips this entry
         * when choosing the next one.
         */
        public void execute() throws Throwable {
            if (_oc == null) {
                _pc.execute(new ActionPreconditionListener() {

                    @Override
                    public void executed(ActionPreconditionOutcome outcome, String message) throws Throwable {
                        _oc = outcome;

                        notifyOfOutcome(outcome, message);
                    }

                });
            }
        }

        /**
         * Satisfied for PASS and CONDITIONAL_PASS; an unreported or FAIL outcome counts as not
         * satisfied.
         */
        public boolean valid() {
            if (_oc == null)
                return false;

            if (_oc == ActionPreconditionOutcome.FAIL)
                return false;

            return true;
        }
    }

    private List<ExecutedPrecondition> _ps;
    /**
     * Set only after every precondition has reported without a FAIL; changed returns this flag.
     */
    private boolean _completed;
    private List<StateChangeListener> _listeners;
    private StatusArea _status;

    public ActionPreconditionInterface(StatusArea status, List<ActionPrecondition> preconditions) {
        _ps = Transform.transformNE(preconditions, new Transformer<ActionPrecondition, ExecutedPrecondition>() {

            @Override
            public ExecutedPrecondition transform(ActionPrecondition pc) throws Throwable {

                return new ExecutedPrecondition(pc);
            }

        });
        _completed = false;
        _listeners = null;
        _status = status;
    }

    @Override
    public Node gui() throws Throwable {
        return _status.gui();
    }

    public void execute() throws Throwable {

        executeNext();
    }

    @Override
    public Validity valid() {
        if (_ps == null)
            return IsValid.INSTANCE;

        // Names the first unsatisfied precondition in list order; with outcomes PASS, none yet,
        // FAIL, the message names the second.
        for (ExecutedPrecondition p : _ps) {
            if (!p.valid())
                return new IsNotValid("Precondition not satisfied: " + p.description());
        }

        return IsValid.INSTANCE;
    }

    /**
     * The listener list is created on the first add; a remove before any add is ignored.
     */
    public void addChangeListener(StateChangeListener listener) {
        if (_listeners == null) {
            _listeners = new Vector<StateChangeListener>(2);
        }

        _listeners.add(listener);
    }

    public boolean changed() {
        // Changed once all pre-conditions have been executed
        if (_completed)
            return true;

        // Otherwise, no change
        return false;
    }

    public void removeChangeListener(StateChangeListener listener) {
        if (_listeners == null)
            return;

        _listeners.remove(listener);
    }

    /**
     * A FAIL shows an error and returns without calling executeNext, so later preconditions never
     * run, _completed stays false and listeners hear nothing. A conditional pass shows a warning;
     * a pass shows its message as information, or clears the status when there is none; both then
     * continue the chain.
     */
    private void notifyOfOutcome(ActionPreconditionOutcome outcome, String message) throws Throwable {

        if (outcome.equals(ActionPreconditionOutcome.FAIL)) {
            _status.setStatus(Status.ERROR, message);
            return;
        }

        if (outcome.equals(ActionPreconditionOutcome.CONDITIONAL_PASS)) {
            _status.setStatus(Status.WARNING, message);
        } else {
            if (message != null) {
                _status.setStatus(Status.INFORMATION, message);
            } else {
                _status.clear();
            }
        }

        executeNext();
    }

    /**
     * Scans from the start for the first precondition without an outcome, marks the status busy
     * with its description and starts it. If a precondition reports synchronously, the next one
     * starts nested inside this call.
     */
    private void executeNext() throws Throwable {

        if (_ps != null) {
            for (ExecutedPrecondition p : _ps) {
                if (!p.executed()) {
                    _status.setStatus(Status.BUSY, p.description());
                    p.execute();

                    // The next one is executed once this one reports its outcome
                    return;
                }
            }
        }

        // Also reached at once when there are no preconditions, so listeners are notified
        // immediately.
        _completed = true;

        /*
         * We come here once we have exhausted all of the known pre-conditions
         */
        if (_listeners != null) {
            for (StateChangeListener l : _listeners) {
                l.notifyOfChangeInState();
            }
        }
    }
}
