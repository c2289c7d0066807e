package arc.mf.client.util;

/**
 * An action that tells the listener when it has finished.
 */
public interface AsynchronousAction {

	void execute(ActionListener l) throws Throwable;

}
