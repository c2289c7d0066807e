/*
 * Abortable future that runs one named service. Callers set arguments, context, route, output and
 * a transform in chained setters, then execute, either directly or through future work. Execution
 * builds a desktop ServiceCall, links a response handler that passes reply XML through the
 * transform into the future's result, and keeps a ServiceRequest able to abort it. Each setter and
 * each execute first aborts any request still in flight, so settings changed mid-call do not apply
 * to a stale reply.
 */
package arc.mf.model.service;

import arc.exception.ThrowableUtil;
import arc.mf.client.ProgressHandler;
import arc.mf.client.ServerClient;
import arc.mf.client.ServerRoute;
import arc.mf.client.ServiceContext;
import arc.mf.client.ServiceRequest;
import arc.mf.client.future.AbortableFuture;
import arc.mf.client.future.Future;
import arc.mf.client.future.FutureAbortListener;
import arc.mf.desktop.server.ServiceResponseHandler;
import arc.xml.XmlDoc;

import java.io.File;
import java.util.List;

import util.IncompleteImplementationException;

public class ServiceCall<T> extends AbortableFuture<T> {

	private String _name;
	private ServiceContext _context;
	private ServerRoute _route;
	private String _args;	
	private List<File> _inputs;
	private ServerClient.Output _out;
	private ProgressHandler _ph;
	private ServiceRequest _sr;	
	private ServiceTransform<T> _t;

	public ServiceCall(Service service,ServiceTransform<T> t) {		
		this(service.name(),t);
	}

	public ServiceCall(ServiceRef service,ServiceTransform<T> t) {
		this(service.name(),t);
	}

	public ServiceCall(String name,ServiceTransform<T> t) {
		_name = name;
		_t = t;
	}

	@Override
	protected void doFutureWork() throws Throwable {
		execute();
	}
	
	protected String args() {
		return _args;
	}

	/**
	 * Changing arguments cancels a running request; the new value takes effect only on the next
	 * execute.
	 */
	public ServiceCall<T> setArgs(String args) {
		_args = args;
		abortIfExecuting();
		return this;
	}

	public String service() {
		return _name;
	}

	public ServiceContext context() {
		return _context;
	}

	public ServiceCall<T> setContext(ServiceContext context) {
		_context = context;
		abortIfExecuting();
		return this;
	}

	public ServerRoute route() {
		return _route;
	}

	public ServiceCall<T> setRoute(ServerRoute route) {
		_route = route;
		abortIfExecuting();
		return this;
	}

	public List<File> inputs() {
		return _inputs;
	}

	public ServiceCall<T> setInputs(List<File> inputs) {
		return setInputs(inputs, null);
	}

	public ServiceCall<T> setInputs(List<File> inputs, ProgressHandler ph) {
		_inputs = inputs;
		_ph = ph;
		abortIfExecuting();
		return this;
	}

	public ServiceCall<T> setOutput(ServerClient.Output out) {
		_out = out;
		abortIfExecuting();
		return this;
	}

	public ServiceCall<T> setTransform(ServiceTransform<T> t) {
		_t = t;
		abortIfExecuting();
		return this;
	}

	/**
	 * Reports ABORTED when the request aborts, or FAILED with the error if abort throws.
	 */
	@Override
	protected void doAbortFutureWork(FutureAbortListener l) {			
		try {
			_sr.abort();
			l.aborted(FutureAbortListener.Outcome.ABORTED, null);
		} catch (Throwable error) {
			l.aborted(FutureAbortListener.Outcome.FAILED, error);
		}	 
	}

	/**
	 * Clearing _sr after aborting means a second call does nothing; an abort failure is rethrown
	 * unchecked, so setters can throw.
	 */
	private void abortIfExecuting() {
		if (_sr != null) {
			try {
				_sr.abort();
			} catch (Throwable t) {
				ThrowableUtil.rethrowAsUnchecked(t);
			}
			_sr = null;
		}
	}

	public void execute() {
		abortIfExecuting();
		setState(Future.State.GOING);
		arc.mf.desktop.server.ServiceCall sc = new arc.mf.desktop.server.ServiceCall(_name);
		sc.setArguments(args());
		sc.setOutput(_out);
		if (_ph != null) {
			IncompleteImplementationException.throwUnchecked("Progress handling not yet implemented in ServiceCall");
		}
		if(_inputs!=null){
			IncompleteImplementationException.throwUnchecked("Multiple inputs not yet implemented in ServiceCall");
		}
		ServiceResponseHandler rh = new ServiceResponseHandler() {
			@Override
			public void response(XmlDoc.Element xe) throws Throwable {

				try {
					// The transform receives the reply element with null outputs, so it must not
					// depend on that list; a transform exception becomes the future's error.
					setResult(_t.transform(xe, null));
				} catch (Throwable t) {
					setError(t);
				}

			}

			@Override
			public boolean failed(Throwable t) {

				// The context's text is added to the error when present, otherwise an empty string
				// is used.
				String ctx;
				if (_context == null) {
					ctx = "";
				} else {
					ctx = _context.toString();
				}
				setError(ctx, t);
				// Returning true marks the failure as handled here.
				return true;

			}
		};
		sc.setResponseHandler(rh);
		// The request is stored before execute so an abort issued while the call runs can reach
		// it.
		_sr = new ServiceRequest(sc::abort);
		sc.execute();

	}

	/**
	 * Replaces the transform, then runs; the setter first aborts any call in flight.
	 */
	public void execute(ServiceTransform<T> t) throws Throwable {

		setTransform(t);
		execute();

	}

	public void execute(String args, ServiceTransform<T> t) {

		setArgs(args);
		setTransform(t);
		execute();

	}

	public ServiceRequest request() {

		return _sr;

	}

}
