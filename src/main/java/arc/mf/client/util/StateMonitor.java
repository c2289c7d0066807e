package arc.mf.client.util;

/**
 * A running watch on some state; cancel stops it.
 */
public interface StateMonitor {

	void cancel();

}
