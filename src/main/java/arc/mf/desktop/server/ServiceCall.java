/*
 * Carries a single named service request, built with chained setters and run on a pooled thread.
 * execute() queues it, run() hands it to Session, and Session passes a reconnected connection to
 * execute(cxn), which sends the request and gives the reply to the response handler. abort() may
 * be called from another thread at any stage. The _aborted and _finished flags, together with the
 * object's lock, decide which of three paths closes the connection: closing before sending, the
 * finish callback, or abort() itself.
 */
package arc.mf.desktop.server;

import arc.mf.client.RequestOptions;
import arc.mf.client.ServerClient;
import arc.utils.AbortableOperationHandler;
import arc.utils.CanAbort;
import arc.xml.XmlDoc;

public class ServiceCall implements Runnable {

	private String _svc;
	private String _args;
	private ServerClient.Input _in;
	private ServerClient.Output _out;
	private ServerClient.Connection _cxn;
	public boolean _aborted;
	private boolean _finished;
	private CanAbort _ca;
	private ServiceResponseHandler _rh;

	public ServiceCall(String svc) {
		_svc = svc;
	}

	public String arguments() {
		return _args;
	}
	
	public ServiceCall setArguments(String args) {
		_args = args;
		return this;
	}

	public ServiceCall setInput(ServerClient.Input in) {
		_in = in;
		return this;
	}

	public ServiceCall setOutput(ServerClient.Output out) {
		_out = out;
		return this;
	}

	public ServiceCall setResponseHandler(ServiceResponseHandler rh) {
		_rh = rh;
		return this;
	}

	public void execute() {
		ServiceCallThreadPool.execute(this);
	}
	
	/**
	 * Returns true only when a handler exists and claims the error; Session uses a false result to
	 * decide whether to rethrow.
	 */
	protected boolean failed(Throwable t) {
		if (_rh != null) {
			return _rh.failed(t);
		}
		return false;
	}

	protected void execute(ServerClient.Connection cxn) throws Throwable {
		// An abort that came before a connection was available closes that connection and skips
		// the request.
		if (_aborted) {
			_cxn = cxn;
			closeCxn();
			return;
		}
		_cxn = cxn;
		// started keeps the CanAbort so abort() can cancel a request in flight; finished runs
		// under the same lock as abort(), so a concurrent abort is never missed and the connection
		// gets closed.
		AbortableOperationHandler handler = new AbortableOperationHandler() {
			@Override
			public void started(CanAbort ca) {
				_ca = ca;
			}		
			@Override
			public void finished(CanAbort ca) {
				synchronized (ServiceCall.this) {
					_finished = true;
					if (_aborted) {
						closeCxn();
					}
				}
			}
		};
		RequestOptions options = new RequestOptions();
		options.setAbortHandler(handler);
		XmlDoc.Element response = _cxn.execute(null, _svc, _args, _in, _out, options);
		if (_rh != null) {
			_rh.response(response);
		}
	}
	
	/**
	 * The field is cleared after closing, so a second call does nothing; close errors are printed,
	 * not thrown.
	 */
	synchronized void closeCxn() {
		if (_cxn != null) {
			try {
				_cxn.close();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			_cxn = null;
		}
	}

	/**
	 * A request that has already finished has its connection closed here; one in flight is
	 * cancelled once through CanAbort, which is then dropped.
	 */
	public synchronized void abort() {
		_aborted = true;
		if (_finished) {
			closeCxn();
		}
		if (_ca != null) {
			try {
				_ca.abort();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			_ca = null;
		}
	}

	@Override
	public void run() {
		Session.execute(this);
	}

	public ServerClient.Output output() {
		return _out;
	}

	public boolean aborted() {
		return _aborted;
	}

	public String service() {
		return _svc;
	}

}
