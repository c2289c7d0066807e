/*
 * Gives an action to use in place of this one when disabled, given the reason.
 */
package arc.mf.client.util;

public interface CanBeDisabledAction {

	Action disabledAction(String reason);

}
