package arc.gui;

/**
 * Marks an interface component that starts the action itself when its dialog's action button is
 * pressed.
 */
public interface CanInitiateAction {

}
