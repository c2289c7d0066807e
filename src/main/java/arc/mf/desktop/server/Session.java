/*
 * Holds the client's one server state in static fields: remote server, session id, user, a
 * connected flag, listeners and a polling timer. logon sets the server and records the session id.
 * execute then runs each ServiceCall on a pooled connection reconnected to that id, and sorts
 * failures into expiry, abort, communication and other errors. Losing the server starts a timer
 * that pings it every five seconds until it answers.
 */
package arc.mf.desktop.server;

import arc.exception.ThrowableUtil;
import arc.mf.client.RemoteServer;
import arc.mf.client.ServerClient;
import arc.utils.CollectionUtil;
import arc.xml.XmlDoc;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

public class Session {

	private static RemoteServer _rs;

	private static SessionExpiredHandler _eh;

	private static String _sid;
	
	private static String _user;

	private static boolean _connected;

	private static Collection<ServerConnectivityListener> _scls;

	private static Timer _timer;

	public static void setLogonHandler(SessionExpiredHandler lh) {
		_eh = lh;
	}

	/**
	 * Replaces any previous server; connections are pooled, and encryption follows the transport.
	 */
	public synchronized static void setServer(Transport transport, String host, int port) {
		_rs = new RemoteServer(host, port, true, transport.encrypt());
		_rs.setConnectionPooling(true);
	}

	public static void logon(Transport transport, String host, int port, String domain, String user,
			String pass, final LogonResponseHandler rh) {
		setServer(transport, host, port);
		logon(domain, user, pass, rh);
	}

	public static void logon(final String domain, final String user, final String pass, final LogonResponseHandler rh) {
		// The user is cleared first, so a failed attempt leaves it null. If rh.succeeded throws,
		// the final catch reports the error through rh.failed and the client is not marked
		// connected.
		_user = null;
		try {
			ServerClient.Connection cxn = _rs.open();
			try {
				_sid = cxn.connect(domain, user, pass);
				_user = cxn.execute("actor.self.describe").value("actor/@name");
			} finally {
				cxn.close();
			}
			rh.succeeded();
			communicatedWithServer();
		} catch (ServerClient.ExAuthenticationFailure e1) {
			rh.failed("Authentication failure");
		} catch (ServerClient.ExAuthenticationFailureAttemptsRemain e1) {
			rh.failed("Authentication failure - " + e1.attemptsRemaining() + " attempt(s) remain");
		} catch (ServerClient.ExAuthenticationFailureZeroAttemptsRemain e1) {
			rh.failed("Authentication failure - account locked");
		} catch (ServerClient.ExAuthenticationFailureLocked e1) {
			rh.failed("Account locked");
		} catch (ServerClient.ExAuthenticationPasswordExpired e1) {
			rh.failed("Password expired");
		} catch (Throwable t) {
			t.printStackTrace();
			rh.failed("Error: " + t.getMessage());
		}
	}

	protected static void execute(ServiceCall sc) {
		// With no server set, the call is dropped without reaching its handler.
		if (_rs == null) {
			return;
		}
		try {
			ServerClient.Connection cxn = _rs.open();
			try {
				cxn.reconnect(_sid);
				sc.execute(cxn);
				communicatedWithServer();
			} finally {
				// An aborted call's connection is closed by ServiceCall's abort handler or abort()
				// instead. Closing through sc keeps a later abort() from closing it again.
				if (!sc.aborted()) {
					sc.closeCxn();
				}
			}
		} catch (ServerClient.ExSessionInvalid e1) {
			// The id is cleared before the expiry handler runs, so haveSession() is already false
			// when login is shown. The session's connection is lost with it, so signing in again
			// connects afresh (system events are subscribed again).
			_sid = null;
			failedToCommunicateWithServer();
			if (_eh != null) {
				_eh.handleThen(sc);
			} else {
				Throwable t = new Exception("The session has expired.");
				ThrowableUtil.rethrowAsUnchecked(t);
			}
		} catch (ServerClient.ExAborted e1) {
		} catch (ServerClient.ExIO e1) {
			// Plain I/O failures are swallowed when the handler declines them; connect, socket and
			// parse failures are rethrown.
			handleCommError(e1, sc, false);
		} catch (RemoteServer.ExConnect e2) {
			handleCommError(e2, sc, true);
		} catch (SocketException e3) {
			handleCommError(e3, sc, true);
		} catch (XmlDoc.ExParseError e4) {
			handleCommError(e4, sc, true);
		} catch (IOException e5) {
			handleCommError(e5, sc, false);
		} catch (Throwable t) {
			if (!sc.failed(t)) {
				ThrowableUtil.rethrowAsUnchecked(t);
			}
		}
	}

	/**
	 * The client is marked disconnected first, which may start polling. The error is then offered
	 * to the call and rethrown only if the call declines it and throwError is set.
	 */
	private static void handleCommError(Throwable e, ServiceCall sc, boolean throwError) {
		failedToCommunicateWithServer();
		if (!sc.failed(e)) {
			if (throwError) {
				ThrowableUtil.rethrowAsUnchecked(e);
			}
		}
	}

	public static boolean haveSession() {
		return _sid != null;
	}

	public static String sessionId() {
		return _sid;
	}

	/**
	 * The caller owns the returned connection and must close it; with no session id it is returned
	 * without reconnecting.
	 */
	public static ServerClient.Connection connection() throws Throwable {
		ServerClient.Connection cxn = _rs.open();
		if (_sid != null) {
			cxn.reconnect(_sid);
		}
		return cxn;
	}

	public static String baseUrl() {
		return (_rs.encrypt() ? "https" : "http") + "://" + _rs.host() + ":" + _rs.port();
	}

	public static String user() {
		return _user;
	}

	public static boolean connected() {
		return _connected;
	}

	/**
	 * Acts only on a change from connected to disconnected, so repeated failures start one timer;
	 * while never connected, it does nothing.
	 */
	private synchronized static void failedToCommunicateWithServer() {
		if (!_connected) {
			return;
		}
		_connected = false;
		notifyOfDisconnect();
		// Poll the server until it responds again
		_timer = new Timer();
		// The first tick runs at once, then every 5000 ms, and a tick with no session id sends
		// nothing. A reply cancels this timer through communicatedWithServer; a failed ping
		// returns true, so it is not rethrown.
		_timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (Session.sessionId() != null) {
					ServiceCall sc = new ServiceCall("server.ping");
					sc.setResponseHandler(new ServiceResponseHandler() {
						@Override
						public void response(XmlDoc.Element re) throws Throwable {
							communicatedWithServer();
						}
						@Override
						public boolean failed(Throwable t) {
							failedToCommunicateWithServer();
							return true;
						}
					});
					sc.execute();
				}
			}
		}, 0L, 5000L);
	}

	private static void notifyOfDisconnect() {
		if (CollectionUtil.isNotEmpty(_scls)) {
			for (ServerConnectivityListener scl : _scls) {
				scl.disconnected();
			}
		}
	}

	/**
	 * Acts only on a change from disconnected to connected, and stops the polling timer before
	 * notifying listeners.
	 */
	private synchronized static void communicatedWithServer() {
		if (_connected) {
			return;
		}
		_connected = true;
		if (_timer != null) {
			_timer.cancel();
			_timer = null;
		}
		if (CollectionUtil.isNotEmpty(_scls)) {
			for (ServerConnectivityListener scl : _scls) {
				scl.connected();
			}
		}
	}

	/**
	 * The list is created on first use; a listener added twice is notified twice.
	 */
	public static synchronized void addListener(ServerConnectivityListener l) {
		if (_scls == null) {
			_scls = new ArrayList<ServerConnectivityListener>();
		}
		_scls.add(l);
	}

	public static synchronized void removeListener(ServerConnectivityListener l) {
		if (_scls != null) {
			_scls.remove(l);
		}
	}

	public static String host() {
		// host, port and encrypted return null, -1 and null before any server is set.
		if (_rs == null) {
			return null;
		}
		return _rs.host();
	}

	public static int port() {
		if (_rs == null) {
			return -1;
		}
		return _rs.port();
	}

	public static Boolean encrypted() {
		if (_rs == null) {
			return null;
		}
		return _rs.encrypt();
	}

	/**
	 * Logs off on the server; whatever that does, the id and server are cleared and listeners are
	 * told of a disconnect, so later calls are dropped until a server is set again.
	 */
	public synchronized static void disconnect() throws Throwable {
		if (_rs != null) {
			try {
				ServerClient.Connection cxn = _rs.open();
				try {
					cxn.reconnect(_sid);
					cxn.execute("system.logoff");
				} finally {
					cxn.close();
				}
			} finally {
				_connected = false;
				_sid = null;
				_rs = null;
				notifyOfDisconnect();
			}
		}
	}

}
