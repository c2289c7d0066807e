package arc.mf.client;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The server at host:port, reached over HTTP, or HTTPS when encrypt is set.
 */
public class RemoteServer {

	/**
	 * The server could not be reached.
	 */
	public static class ExConnect extends Exception {
		public ExConnect(RemoteServer rs, Throwable cause) {
			super("Cannot connect to " + rs.host() + ":" + rs.port() + ": " + cause.getMessage(), cause);
		}
	}

	private static SSLSocketFactory _trusting;

	private String _host;
	private int _port;
	private boolean _encrypt;
	private boolean _pooling;
	private Deque<ServerClient.Connection> _pool = new ArrayDeque<ServerClient.Connection>();

	/**
	 * @param http
	 *            the service protocol runs over HTTP (the only transport there is).
	 */
	public RemoteServer(String host, int port, boolean http, boolean encrypt) {
		_host = host;
		_port = port;
		_encrypt = encrypt;
	}

	public String host() {
		return _host;
	}

	public int port() {
		return _port;
	}

	public boolean encrypt() {
		return _encrypt;
	}

	/**
	 * With pooling, closed connections are kept and handed out again by open().
	 */
	public synchronized void setConnectionPooling(boolean pooling) {
		_pooling = pooling;
		if (!pooling) {
			_pool.clear();
		}
	}

	public synchronized ServerClient.Connection open() throws Throwable {
		ServerClient.Connection c = _pool.poll();
		return c == null ? new ServerClient.Connection(this) : c;
	}

	synchronized void release(ServerClient.Connection c) {
		if (_pooling && !_pool.contains(c)) {
			_pool.push(c);
		}
	}

	HttpURLConnection openHttp() throws Throwable {
		URL u = new URL(_encrypt ? "https" : "http", _host, _port, "/svc");
		HttpURLConnection c = (HttpURLConnection) u.openConnection();
		if (c instanceof HttpsURLConnection) {
			// The server's own certificate is trusted as it is: the login settings store
			// alwaysTrustServer=true for every server.
			HttpsURLConnection hc = (HttpsURLConnection) c;
			hc.setSSLSocketFactory(trustingSocketFactory());
			hc.setHostnameVerifier((h, s) -> true);
		}
		return c;
	}

	private static synchronized SSLSocketFactory trustingSocketFactory() throws Throwable {
		if (_trusting == null) {
			TrustManager tm = new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			};
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, new TrustManager[] { tm }, null);
			_trusting = ctx.getSocketFactory();
		}
		return _trusting;
	}

}
