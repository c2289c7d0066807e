/*
 * Subclasses decide how a throwable and its context description are reported.
 */
package arc.mf.client.util;

public abstract class UnhandledExceptionHandler {

	public UnhandledExceptionHandler() {
	}

	public abstract void report(String context, Throwable t);

}
