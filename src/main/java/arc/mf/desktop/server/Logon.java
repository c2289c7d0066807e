/*
 * Runs Session.logon with the stored credentials on a pooled worker thread once execute() is
 * called, against the server already set through Session.setServer.
 */
package arc.mf.desktop.server;

public class Logon implements Runnable {
	
	private String _domain;
	private String _user;
	private String _pass;
	private LogonResponseHandler _rh;

	public Logon(String domain, String user,String pass, LogonResponseHandler rh) {
		_domain = domain;
		_user = user;
		_pass = pass;
		_rh = rh;
	}
	
	public void execute() {
		ServiceCallThreadPool.execute(this);
	}
	
	@Override
	public void run() {
		Session.logon(_domain, _user, _pass, _rh);
	}
}
