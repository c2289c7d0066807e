package arc.gui;

import arc.mf.client.util.Action;
import arc.mf.client.util.IsValid;
import arc.mf.client.util.MustBeValid;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.Validity;

import java.util.ArrayList;
import java.util.List;

/**
 * An interface component that is valid when every part registered with addMustBeValid is valid.
 * A change listener added here hears every part, including parts added later.
 */
public abstract class ValidatedInterfaceComponent implements InterfaceComponent, MustBeValid {

    private List<MustBeValid> _mbvs = new ArrayList<MustBeValid>();
    private List<StateChangeListener> _listeners = new ArrayList<StateChangeListener>();
    private Action _initiator;

    public void addMustBeValid(MustBeValid mbv) {
        _mbvs.add(mbv);
        for (StateChangeListener l : _listeners) {
            mbv.addChangeListener(l);
        }
    }

    public void removeMustBeValid(MustBeValid mbv) {
        if (_mbvs.remove(mbv)) {
            for (StateChangeListener l : _listeners) {
                mbv.removeChangeListener(l);
            }
        }
    }

    /**
     * True when any part has changed.
     */
    @Override
    public boolean changed() {
        for (MustBeValid mbv : _mbvs) {
            if (mbv.changed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first invalid part, in the order added, gives the reason.
     */
    @Override
    public Validity valid() {
        for (MustBeValid mbv : _mbvs) {
            Validity v = mbv.valid();
            if (!v.valid()) {
                return v;
            }
        }
        return IsValid.INSTANCE;
    }

    @Override
    public void addChangeListener(StateChangeListener l) {
        _listeners.add(l);
        for (MustBeValid mbv : _mbvs) {
            mbv.addChangeListener(l);
        }
    }

    @Override
    public void removeChangeListener(StateChangeListener l) {
        _listeners.remove(l);
        for (MustBeValid mbv : _mbvs) {
            mbv.removeChangeListener(l);
        }
    }

    /**
     * Tells the listeners of a change that the parts do not report themselves.
     */
    protected void notifyOfChangeInState() throws Throwable {
        for (StateChangeListener l : new ArrayList<StateChangeListener>(_listeners)) {
            l.notifyOfChangeInState();
        }
    }

    /**
     * Set by the dialog showing this component: what pressing its action button does.
     */
    public void setActionInitiator(Action a) {
        _initiator = a;
    }

    /**
     * Acts as if the action button were pressed (e.g. on submitting a form with Enter). Does
     * nothing when the component is not shown in a dialog.
     */
    protected void initiateAction() throws Throwable {
        if (_initiator != null) {
            _initiator.execute();
        }
    }
}
