/*
 * Work run by execute() with no completion listener, unlike AsynchronousAction.
 */
package arc.mf.client.util;

public interface Action {

	void execute() throws Throwable;

}
