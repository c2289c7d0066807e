/*
 * A menu entry that runs an Action when triggered, and carries a label, a description, an optional
 * icon and shortcut, and an enabled flag. Listeners added with addListener are told about enable
 * and disable changes, and about changes to the soft-disable reason. A soft-disabled entry stays
 * enabled but shows the standard disabled icon, and action() hands out a replacement built from
 * the reason instead of the stored action. trigger() does nothing while the entry is disabled, and
 * it falls back to the overridable execute() when no action is set.
 */
package arc.gui.menu;

import arc.gui.action.DisabledAction;
import arc.gui.image.Image;
import arc.gui.image.StandardImages;
import arc.mf.client.util.Action;
import arc.mf.client.util.CanBeDisabledAction;

import java.util.List;
import java.util.Vector;

import javafx.scene.Node;

public class ActionEntry implements Entry {

    private Image _icon;
    private String _label;
    private String _description;
    private String _shortcut;
    private Action _action;
    /**
     * Hard enable flag; softDisable forces it true, so it alone does not tell whether the entry is
     * usable.
     */
    private boolean _enabled;
    /**
     * Created lazily by the first addListener call; the notification loops skip it while it is
     * null.
     */
    private List<EntryListener> _listeners;
    /**
     * A non-null value marks the entry as soft-disabled; icon() and action() both switch on it.
     */
    private String _disabledReason;

    public ActionEntry(String label, Action action) {

        this(label, null, action);
    }

    public ActionEntry(String label, String description, Action action) {

        this(null, label, description, action, true);
    }

    public ActionEntry(String label, Action action, boolean enabled) {

        this(null, label, null, action, enabled);
    }

    public ActionEntry(Image icon, String label, Action action) {

        this(icon, label, null, action, true);
    }

    public ActionEntry(Image icon, String label, String description, Action action) {

        this(icon, label, description, action, true);
    }

    public ActionEntry(Image icon, String label, String description, Action action, boolean enabled) {

        this(icon, null, label, description, action, enabled);
    }
    
    /**
     * Every other constructor ends up here; the soft-disable reason starts null, so a new entry is
     * never soft-disabled.
     */
    public ActionEntry(Image icon, String shortcut, String label, String description, Action action, boolean enabled){
        
        _icon = icon;
        _shortcut = shortcut;
        _label = label;
        _description = description;
        _action = action;
        _enabled = enabled;
        _listeners = null;
    }

    public void setIcon(Image icon) {

        _icon = icon;
    }

    public Image icon() {

        // While soft-disabled, the stored icon is kept but hidden behind StandardImages.DISABLED,
        // so setIcon has no visible effect until the reason is cleared.
        if (_disabledReason == null) {
            return _icon;
        }
        else {
            return StandardImages.DISABLED;
        }
    }

    @Override
    public String label() {

        return _label;
    }

    public void setLabel(String label) {

        _label = label;
    }

    @Override
    public String description() {

        return _description;
    }

    public void setDescription(String description) {

        _description = description;
    }

    public void setAction(Action action) {

        _action = action;
    }

    public boolean enabled() {

        return _enabled;
    }

    public void enable() {

        setEnabled(true);
    }

    public void disable() {

        setEnabled(false);
    }

    public boolean softDisabled() {

        if (_disabledReason == null)
            return false;
        return true;
    }

    public String disabledReason() {

        return _disabledReason;
    }

    /**
     * Passing null clears the soft-disable state, but listeners still get changeInAction.
     */
    public void softDisable(String reason) {

        _disabledReason = reason;
        // Kept true so that trigger() passes its enabled check and runs the reason action from
        // action().
        _enabled = true;
        if (_listeners != null) {
            for (EntryListener l : _listeners) {
                l.changeInAction();
            }
        }
    }

    public void setEnabled(boolean enabled) {

        // Any call clears a soft-disable first; for example, setEnabled(true) on a soft-disabled
        // entry fires only changeInAction, because _enabled is already true.
        if (_disabledReason != null) {
            _disabledReason = null;
            if (_listeners != null) {
                for (EntryListener l : _listeners) {
                    l.changeInAction();
                }
            }
        }
        // enabled() or disabled() fires only on a real change of the flag, so repeated calls with
        // the same value stay silent.
        if (enabled != _enabled) {
            _enabled = enabled;
            if (_listeners != null) {
                for (EntryListener l : _listeners) {
                    if (enabled) {
                        l.enabled();
                    }
                    else {
                        l.disabled();
                    }
                }
            }
        }
    }

    public void trigger() throws Throwable {

        if (!this.enabled()) {
            return;
        }
        // Goes through action() rather than the field, so a soft-disabled entry runs the reason
        // action instead of the stored one.
        if (this.action() == null) {
            execute();
        }
        else {
            this.action().execute();
        }
    }

    /**
     * Subclass hook; it runs only when the entry is enabled and action() returns null.
     */
    protected void execute() {
        // do nothing
    };

    public void hide() {
        // do nothing
    }

    public Action action() {

        if (_disabledReason == null) {
            return _action;
        }
        /*
         * return an action that displays the disabled reason if activated
         */
        if (_action instanceof CanBeDisabledAction) {
            CanBeDisabledAction cbda = (CanBeDisabledAction) _action;
            return cbda.disabledAction(_disabledReason);
        }
        else {
            return DisabledAction.create(_action, _disabledReason);
        }
    }

    public void addListener(EntryListener l) {

        if (_listeners == null) {
            _listeners = new Vector<EntryListener>();
        }
        _listeners.add(l);
    }

    public void removeListener(EntryListener l) {

        if (_listeners == null) {
            return;
        }
        _listeners.remove(l);
    }

    @Override
    public Node widget() {

        // Plain action entries supply no custom widget.
        return null;
    }

}
