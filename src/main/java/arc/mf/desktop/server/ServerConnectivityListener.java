/*
 * Session calls these when server communication is lost or regained.
 */
package arc.mf.desktop.server;

public interface ServerConnectivityListener {

	public void disconnected();
	
	public void connected();

}
