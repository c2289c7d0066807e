/*
 * Sends a one-shot service call whose name and arguments come from the subclass. It turns the XML
 * reply into an object through instantiate and hands it to an optional response handler. Each
 * instance tracks at most one outstanding call: send aborts any previous one first, and the reply
 * handler clears the reference. An optional lock passed to send is released on every outcome,
 * before the handler runs. Requesting service outputs throws.
 */
package arc.mf.object;

import arc.mf.client.ServerClient;
import arc.mf.client.ServerRoute;
import arc.mf.desktop.server.ServiceCall;
import arc.mf.desktop.server.ServiceResponseHandler;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;
import arc.xml.XmlWriter;

import java.io.File;
import java.util.List;

import util.IncompleteImplementationException;

public abstract class ObjectMessage<T> {

	private ServiceCall _request;

	public ObjectMessage() {
		_request = null;
	}

	public void send() throws Throwable {
		send(null);
	}

	public ObjectMessage<T> send(ObjectMessageResponse<T> rh)
			throws Throwable {
		return send(null, rh);
	}

	public ObjectMessage<T> send(final ObjectLock lock,
			final ObjectMessageResponse<T> rh) throws Throwable {
		// Aborts any call still in flight, so only the newest call stays tracked.
		cancel();
		XmlStringWriter w = new XmlStringWriter();
		this.messageServiceArgs(w);
		_request = new ServiceCall(this.messageServiceName());
		_request.setArguments(w.document());
		// Checked before execute, so a subclass that asks for outputs fails without sending
		// anything.
		if (this.numberOfOutputs() > 0) {
			IncompleteImplementationException
					.throwUnchecked("Output not implemented in object message yet.");
		}
		_request.setResponseHandler(new ServiceResponseHandler() {

			@Override
			public void response(XmlDoc.Element xe) throws Throwable {
				_request = null;
				// An empty reply still releases the lock and reports null to the handler.
				if (xe == null) {
					if (lock != null) {
						lock.release();
					}
					if (rh != null) {
						rh.responded(null);
					}
					return;
				}
				T r;
				try {
					r = instantiate(xe);
					if (numberOfOutputs() > 0) {
						IncompleteImplementationException
						.throwUnchecked("Output not implemented in object message yet.");
					}
				} finally {
					// The lock is released once instantiate completes or fails, and before the
					// handler runs.
					if (lock != null) {
						lock.release();
					}
				}
				// Runs outside the finally block, so the lock is already free. If instantiate
				// threw, this handler call is skipped.
				if (rh != null) {
					rh.responded(r);
				}
			}

			@Override
			public boolean failed(Throwable t) {
				// On failure the lock is released and any release error is dropped. The response
				// handler is not called.
				if (lock != null) {
					try {
						lock.release();
					} catch (Throwable e) {
					}
				}
				return false;
			}
		});
		_request.execute();

		return this;

	}

	public void cancel() {
		if (_request != null) {
			// Does nothing when no call is tracked; otherwise the call is aborted and forgotten.
			_request.abort();
			_request = null;
		}
	}

	protected abstract void messageServiceArgs(XmlWriter w) throws Throwable;

	protected List<File> inputs() {
		return null;
	}

	protected abstract String messageServiceName();

	protected int numberOfOutputs() {
		return 0;
	}

	protected abstract T instantiate(XmlDoc.Element xe)
			throws Throwable;

	protected void process(T o, List<ServerClient.Output> outputs)
			throws Throwable {
		throw new Exception("Object messsage " + this.objectTypeName()
				+ " must implement instantiate(xe,outputs) if requesting outputs");
	}
	
	protected abstract String objectTypeName();

	protected abstract String idToString();

	protected ServerRoute serverRoute() {
		return null;
	}

}
