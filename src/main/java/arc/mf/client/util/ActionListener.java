package arc.mf.client.util;

/**
 * Told whether an action succeeded.
 */
public abstract class ActionListener {

	public ActionListener() {
	}

	public abstract void executed(boolean succeeded) throws Throwable;

}
