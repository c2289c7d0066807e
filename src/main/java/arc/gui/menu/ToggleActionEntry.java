package arc.gui.menu;

import arc.gui.image.Image;
import arc.gui.jfx.widget.ToggleListener;
import arc.mf.client.util.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * A two-state menu entry whose own action flips a toggle flag and swaps the label, description and
 * icon between on and off variants. The constructor starts in the off state, installs an action
 * that calls toggle(), and registers the first toggle listener; that listener runs one of the
 * stored actions and updates the display. Listeners added later are notified after it with the new
 * state. reset() sets the state and the display directly, without running actions or notifying
 * anyone.
 */
public class ToggleActionEntry extends ActionEntry {

    private Image _onIcon;
    private Image _offIcon;
    private Action _onAction;
    private Action _offAction;
    private String _onLabel;
    private String _offLabel;
    private String _onDesscription;
    private String _offDesscription;
    /**
     * Kept apart from the EntryListener list in ActionEntry; the constructor always fills it with
     * the display-updating listener.
     */
    private List<ToggleListener> _listeners;
    /**
     * Starts false, which matches the off label, description and icon passed to the superclass.
     */
    private boolean _toggleStatus;

    public ToggleActionEntry(Image onIcon, Image offIcon, final String onLabel, final String offLabel,
            final String onDescription, final String offDescription, Action onAction,
            Action offAction, boolean enabled) {

        // The superclass gets a null action because the action that calls toggle() cannot be built
        // before this object exists; it is installed just after.
        super(offIcon, offLabel, offDescription, null, enabled);

        super.setAction(new Action() {

            @Override
            public void execute() throws Throwable {

                toggle();
            }
        });

        _onIcon = onIcon;
        _offIcon = offIcon;
        _onAction = onAction;
        _offAction = offAction;
        _onLabel = onLabel;
        _offLabel = offLabel;
        _onDesscription = onDescription;
        _offDesscription = offDescription;

        // The display is updated only here, so state changes made without firing events leave the
        // label and icon as they were.
        addToggleListener(new ToggleListener() {

            @Override
            public void toggled(boolean on) throws Throwable {

                if (on) {
                    if (_offAction != null) {
                        _offAction.execute();
                    }
                    setLabel(onLabel);
                    setDescription(onDescription);
                    setIcon(onIcon);
                }
                else {
                    if (_onAction != null) {
                        _onAction.execute();
                    }
                    setLabel(offLabel);
                    setDescription(offDescription);
                    setIcon(offIcon);
                }
            }
        });
    }

    public ToggleActionEntry(Image icon, String onLabel, String offLabel, String onDescription,
            String offDescription, Action onAction, Action offAction, boolean enabled) {

        // The same icon is used for both states.
        this(icon, icon, onLabel, offLabel, onDescription, offDescription, onAction, offAction,
                enabled);
    }

    public ToggleActionEntry(String onLabel, String offLabel, String onDescription,
            String offDescription, Action onAction, Action offAction) {

        this(null, onLabel, offLabel, onDescription, offDescription, onAction, offAction, true);
    }

    public ToggleActionEntry(String onLabel, String offLabel, String description, Action onAction,
            Action offAction) {

        // The same description is shown in both states.
        this(null, onLabel, offLabel, description, description, onAction, offAction, true);
    }

    /**
     * Replaces the actions that the first listener reads each time the toggle changes.
     */
    public void setToggleActions(Action on, Action off) {

        _onAction = on;
        _offAction = off;
    }

    public boolean toggleStatus() {

        return _toggleStatus;
    }

    public void toggleOn() throws Throwable {

        toggleOn(true);
    }

    public void toggleOn(boolean fireEvents) throws Throwable {

        // Returns early if the entry is already on, so no listener fires twice for the same state.
        if (toggleStatus()) {
            return;
        }
        _toggleStatus = true;
        if (fireEvents) {
            notifyOfToggle();
        }
    }

    public void toggleOff() throws Throwable {

        toggleOff(true);
    }

    public void toggleOff(boolean fireEvents) throws Throwable {

        // Returns early when the entry is disabled.
        if (!enabled()) {
            return;
        }
        _toggleStatus = false;
        if (fireEvents) {
            notifyOfToggle();
        }
    }

    /**
     * This is what the entry's installed action calls when the menu item is triggered.
     */
    public void toggle() throws Throwable {

        if (toggleStatus()) {
            toggleOff();
        }
        else {
            toggleOn();
        }
    }

    public void reset() {

        reset(false);
    }

    /**
     * Changes the state and display only; no stored action runs and no listener is notified.
     */
    public void reset(boolean on) {

        if (on) {
            setLabel(_onLabel);
            setDescription(_onDesscription);
            setIcon(_onIcon);
            _toggleStatus = true;
        }
        else {
            setLabel(_offLabel);
            setDescription(_offDesscription);
            setIcon(_offIcon);
            _toggleStatus = false;
        }
    }


    public void addToggleListener(ToggleListener l) {

        if (_listeners == null) {
            _listeners = new ArrayList<ToggleListener>();
        }
        _listeners.add(l);
    }

    
    /**
     * Each listener gets the current status; an exception from one stops the listeners after it
     * and passes up to the caller.
     */
    private void notifyOfToggle() throws Throwable {

        if (_listeners == null) {
            return;
        }
        for (ToggleListener l : _listeners) {
            l.toggled(toggleStatus());
        }
    }
}
