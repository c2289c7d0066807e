package arc.mf.client;

import arc.streams.LongInputStream;
import arc.streams.SizedInputStream;
import arc.utils.CanAbort;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * Client side of the server's service protocol: one HTTP(S) POST per service call to /svc. The
 * body is the request XML, followed by the input content if any; the reply body is the response
 * XML, followed by the output content if any. Headers give the XML's byte length
 * (X-Xml-Length) and the content's MIME type (X-Content-Type).
 */
public class ServerClient {

	/**
	 * Content sent with a service call.
	 */
	public static class Input {
		private String _type;
		private InputStream _in;

		public Input(String mimeType, InputStream in) {
			_type = mimeType;
			_in = in;
		}

		public String mimeType() {
			return _type;
		}

		public InputStream stream() {
			return _in;
		}
	}

	/**
	 * Receives the content a service call produces.
	 */
	public static abstract class Output {
		protected abstract void receive(XmlDoc.Element re, String mimeType, long length, InputStream in)
				throws Throwable;

		/**
		 * The content received, read again from where it was kept.
		 */
		public abstract InputStream stream() throws Throwable;
	}

	public static class InMemoryOutput extends Output {
		private byte[] _bytes;

		public InMemoryOutput() {
		}

		@Override
		protected void receive(XmlDoc.Element re, String mimeType, long length, InputStream in) throws Throwable {
			_bytes = in.readAllBytes();
		}

		@Override
		public InputStream stream() {
			return _bytes == null ? null : new ByteArrayInputStream(_bytes);
		}
	}

	public static class FileOutput extends Output {
		private File _f;

		public FileOutput(File f) {
			_f = f;
		}

		@Override
		protected void receive(XmlDoc.Element re, String mimeType, long length, InputStream in) throws Throwable {
			try (OutputStream os = new FileOutputStream(_f)) {
				in.transferTo(os);
			}
		}

		@Override
		public InputStream stream() throws Throwable {
			return new FileInputStream(_f);
		}
	}

	/**
	 * Hands the content stream to consume() while the reply is being read.
	 */
	public static abstract class OutputConsumer extends Output {
		public OutputConsumer() {
		}

		protected abstract void consume(XmlDoc.Element re, LongInputStream is) throws Throwable;

		@Override
		protected void receive(XmlDoc.Element re, String mimeType, long length, InputStream in) throws Throwable {
			consume(re, new SizedInputStream(in, length));
		}

		/**
		 * The content has been consumed: there is nothing kept to read again.
		 */
		@Override
		public InputStream stream() {
			return null;
		}
	}

	public static class ExSessionInvalid extends Exception {
		public ExSessionInvalid(String msg) {
			super(msg);
		}
	}

	public static class ExAborted extends Exception {
		public ExAborted() {
			super("The request was aborted");
		}
	}

	/**
	 * A transport failure after the connection was made (e.g. a reply that is not a service reply).
	 */
	public static class ExIO extends IOException {
		public ExIO(String msg) {
			super(msg);
		}
	}

	public static class ExAuthenticationFailure extends Exception {
		public ExAuthenticationFailure(String msg) {
			super(msg);
		}
	}

	public static class ExAuthenticationFailureAttemptsRemain extends Exception {
		private int _n;

		public ExAuthenticationFailureAttemptsRemain(String msg, int n) {
			super(msg);
			_n = n;
		}

		public int attemptsRemaining() {
			return _n;
		}
	}

	public static class ExAuthenticationFailureLocked extends Exception {
		public ExAuthenticationFailureLocked(String msg) {
			super(msg);
		}
	}

	public static class ExAuthenticationFailureZeroAttemptsRemain extends Exception {
		public ExAuthenticationFailureZeroAttemptsRemain(String msg) {
			super(msg);
		}
	}

	public static class ExAuthenticationPasswordExpired extends Exception {
		public ExAuthenticationPasswordExpired(String msg) {
			super(msg);
		}
	}

	/**
	 * An error the service reported.
	 */
	public static class ExServer extends ExServiceError {
		public ExServer(String msg) {
			super(msg);
		}

		/**
		 * True when the server's message names the given exception class.
		 */
		public boolean isOrCausedBy(String className) {
			String msg = getMessage();
			return msg != null && msg.contains(className);
		}
	}

	/**
	 * True when t, or one of its causes, is a server error naming the given exception class.
	 */
	public static boolean isServerExceptionCausedBy(Throwable t, String className) {
		for (; t != null; t = t.getCause()) {
			if (t instanceof ExServer && ((ExServer) t).isOrCausedBy(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A connection to a server; calls are made with the session set by connect or reconnect.
	 */
	public static class Connection {
		private RemoteServer _rs;
		private String _sid;

		Connection(RemoteServer rs) {
			_rs = rs;
		}

		/**
		 * Logs on and returns the new session id.
		 */
		public String connect(String domain, String user, String password) throws Throwable {
			XmlStringWriter w = new XmlStringWriter();
			w.add("domain", domain);
			w.add("user", user);
			w.add("password", password);
			_sid = null;
			XmlDoc.Element re = execute("system.logon", w.document());
			_sid = re.value("session");
			return _sid;
		}

		/**
		 * Uses an existing session: later calls carry its id.
		 */
		public void reconnect(String sid) throws Throwable {
			_sid = sid;
		}

		public void close() throws Throwable {
			_sid = null;
			_rs.release(this);
		}

		public XmlDoc.Element execute(String service) throws Throwable {
			return execute(null, service, null, null, null, null);
		}

		public XmlDoc.Element execute(String service, String args) throws Throwable {
			return execute(null, service, args, null, null, null);
		}

		public XmlDoc.Element execute(String proute, String service, String args) throws Throwable {
			return execute(proute, service, args, null, null, null);
		}

		public XmlDoc.Element execute(String service, String args, Input in, Output out) throws Throwable {
			return execute(null, service, args, in, out, null);
		}

		/**
		 * Calls the service and returns its result element. The route is not used: there is only
		 * the one server. An error reply is thrown as the matching Ex... exception.
		 */
		public XmlDoc.Element execute(String proute, String service, String args, Input in, Output out,
				RequestOptions opts) throws Throwable {
			StringBuilder sb = new StringBuilder("<request><service name=\"").append(escape(service)).append('"');
			if (_sid != null) {
				sb.append(" session=\"").append(escape(_sid)).append('"');
			}
			sb.append("><args>").append(args == null ? "" : args).append("</args></service></request>");
			byte[] xml = sb.toString().getBytes(StandardCharsets.UTF_8);

			final HttpURLConnection c = _rs.openHttp();
			final boolean[] aborted = new boolean[1];
			CanAbort ca = new CanAbort() {
				@Override
				public void abort() throws Throwable {
					aborted[0] = true;
					c.disconnect();
				}
			};
			if (opts != null && opts.abortHandler() != null) {
				opts.abortHandler().started(ca);
			}
			try {
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/octet-stream");
				c.setRequestProperty("X-Xml-Length", String.valueOf(xml.length));
				if (in != null) {
					c.setRequestProperty("X-Content-Type", in.mimeType());
					c.setChunkedStreamingMode(64 * 1024);
				} else {
					c.setFixedLengthStreamingMode(xml.length);
				}
				try (OutputStream os = c.getOutputStream()) {
					os.write(xml);
					if (in != null && in.stream() != null) {
						in.stream().transferTo(os);
					}
				} catch (ConnectException | UnknownHostException e) {
					throw new RemoteServer.ExConnect(_rs, e);
				}
				int code = c.getResponseCode();
				if (c.getHeaderField("X-Xml-Length") == null) {
					String msg = c.getResponseMessage();
					c.disconnect();
					throw new ExIO("Not a service reply: HTTP " + code + " " + msg);
				}
				try (InputStream is = code >= 400 ? c.getErrorStream() : c.getInputStream()) {
					return reply(c, is, out);
				}
			} catch (IOException | RuntimeException e) {
				if (aborted[0]) {
					throw new ExAborted();
				}
				throw e;
			} finally {
				if (opts != null && opts.abortHandler() != null) {
					opts.abortHandler().finished(ca);
				}
			}
		}

		private static XmlDoc.Element reply(HttpURLConnection c, InputStream is, Output out) throws Throwable {
			String xl = c.getHeaderField("X-Xml-Length");
			XmlDoc.Element rxe = new XmlDoc().parse(new ByteArrayInputStream(is.readNBytes(Integer.parseInt(xl))));
			XmlDoc.Element re = rxe.element("reply");
			if (re == null) {
				throw new ExIO("Not a service reply: no reply element");
			}
			if ("error".equals(re.value("@type"))) {
				throw error(re);
			}
			XmlDoc.Element result = re.element("result");
			String ct = c.getHeaderField("X-Content-Type");
			if (ct != null && out != null) {
				long len = c.getContentLengthLong();
				out.receive(result, ct, len < 0 ? -1 : len - Long.parseLong(xl), is);
			}
			return result;
		}

		private static Exception error(XmlDoc.Element re) throws Throwable {
			String type = re.value("error");
			String msg = re.value("message");
			if (type == null) {
				return new ExServer(msg);
			}
			switch (type) {
			case "session-invalid":
				return new ExSessionInvalid(msg);
			case "authentication-failure":
				return new ExAuthenticationFailure(msg);
			case "authentication-failure-attempts-remain":
				return new ExAuthenticationFailureAttemptsRemain(msg, re.intValue("attempts-remaining", 0));
			case "authentication-failure-locked":
				return new ExAuthenticationFailureLocked(msg);
			case "authentication-failure-zero-attempts-remain":
				return new ExAuthenticationFailureZeroAttemptsRemain(msg);
			case "authentication-password-expired":
				return new ExAuthenticationPasswordExpired(msg);
			default:
				return new ExServer(msg);
			}
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

}
