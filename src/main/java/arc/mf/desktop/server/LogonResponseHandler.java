/*
 * Receives the result of Session.logon; an exception thrown by succeeded() is reported back
 * through failed().
 */
package arc.mf.desktop.server;

public interface LogonResponseHandler {

	void succeeded() throws Throwable;

	void failed(String msg);

}
