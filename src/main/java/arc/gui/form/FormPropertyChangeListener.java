/*
 * Notified when a property of an item in a form changes state.
 */
package arc.gui.form;

public interface FormPropertyChangeListener {

    public void notifyOfChangeInState(Form f, FormItem.Property p);
}
