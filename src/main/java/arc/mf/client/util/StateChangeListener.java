/*
 * Told by StateChangeListenerRegistry.changed(); an error it throws is reported and the other
 * listeners are still told.
 */
package arc.mf.client.util;

public abstract class StateChangeListener {

	public StateChangeListener() {
	}

	public abstract void notifyOfChangeInState() throws Throwable;

}
