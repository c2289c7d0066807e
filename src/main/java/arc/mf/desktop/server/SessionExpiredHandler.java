/*
 * Session.execute calls this with the call that found its session invalid.
 */
package arc.mf.desktop.server;

public interface SessionExpiredHandler {

	public void handleThen(ServiceCall sc);

}
