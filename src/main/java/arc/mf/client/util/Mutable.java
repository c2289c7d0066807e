package arc.mf.client.util;

/**
 * A value holder whose listeners are told when the value is set.
 */
public class Mutable<T> {

	private T _v;
	private StateChangeListenerRegistry _ls;

	public Mutable(T v) {
		_v = v;
	}

	public T value() {
		return _v;
	}

	public void set(T v) {
		_v = v;
		if (_ls != null) {
			_ls.changed();
		}
	}

	public synchronized void addChangeListener(StateChangeListener l) {
		if (_ls == null) {
			_ls = new StateChangeListenerRegistry();
		}
		_ls.add(l);
	}

}
