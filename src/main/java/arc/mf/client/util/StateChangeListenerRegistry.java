package arc.mf.client.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners told of a change; an error from one is reported and the rest are still told.
 */
public class StateChangeListenerRegistry {

	private List<StateChangeListener> _ls = new ArrayList<StateChangeListener>(2);

	public StateChangeListenerRegistry() {
	}

	public synchronized void add(StateChangeListener l) {
		_ls.add(l);
	}

	public synchronized void remove(StateChangeListener l) {
		_ls.remove(l);
	}

	public void changed() {
		List<StateChangeListener> ls;
		synchronized (this) {
			ls = new ArrayList<StateChangeListener>(_ls);
		}
		for (StateChangeListener l : ls) {
			try {
				l.notifyOfChangeInState();
			} catch (Throwable t) {
				UnhandledException.report("Notifying of change in state", t);
			}
		}
	}

	/**
	 * Tells the listeners of a change; the object is not passed on.
	 */
	public void send(Object o) {
		changed();
	}

}
