package arc.mf.client.util;

/**
 * A boolean that may be asked again each time (subclasses compute it).
 */
public class DynamicBoolean {

	public static final DynamicBoolean TRUE = new DynamicBoolean(true);
	public static final DynamicBoolean FALSE = new DynamicBoolean(false);

	private boolean _v;

	public DynamicBoolean(boolean v) {
		_v = v;
	}

	public boolean isTrue() {
		return _v;
	}

}
