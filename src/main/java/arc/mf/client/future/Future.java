package arc.mf.client.future;

import arc.mf.client.util.UnhandledException;

import java.util.ArrayList;
import java.util.List;

/**
 * A value that a piece of work delivers later. The work (doFutureWork) starts on go() or on the
 * first then(...); it ends with setResult or setError. Consumers (FutureResult) and successor
 * futures are told in the order they were added.
 */
public abstract class Future<T> {

	public enum State {
		INITIAL, GOING, COMPLETED, FAILED, ABORTED;

		public boolean finished() {
			return this == COMPLETED || this == FAILED || this == ABORTED;
		}
	}

	private State _state = State.INITIAL;
	private T _result;
	private Throwable _error;
	private String _context;
	private boolean _reportUnhandled;
	/**
	 * The future that must complete before this one starts (set by then(Future)).
	 */
	private Future<?> _past;
	private List<Object> _next;

	public Future() {
	}

	protected abstract void doFutureWork() throws Throwable;

	public synchronized State state() {
		return _state;
	}

	protected synchronized void setState(State state) {
		_state = state;
	}

	/**
	 * The result, or null when there is none (yet).
	 */
	public synchronized T result() {
		return _result;
	}

	/**
	 * True when the work holds a resource until its consumers have been told (see leave()).
	 */
	public boolean isExclusive() {
		return false;
	}

	/**
	 * Called on an exclusive future once its result has been delivered.
	 */
	public void leave() throws Throwable {
	}

	Future<?> pastFuture() {
		return _past;
	}

	/**
	 * Starts the work. A future chained after another waits for it: the predecessor is started
	 * instead, and this one runs when that completes.
	 */
	public void go() {
		Future<?> p = _past;
		if (p != null && !p.state().finished()) {
			p.go();
			return;
		}
		run();
	}

	private void run() {
		synchronized (this) {
			if (_state != State.INITIAL) {
				return;
			}
			_state = State.GOING;
		}
		try {
			doFutureWork();
		} catch (Throwable t) {
			setError(t);
		}
	}

	public Future<T> then(FutureResult<? super T> r) {
		if (addOrDeliver(r)) {
			go();
		}
		return this;
	}

	/**
	 * Chains f after this future: f starts once this one has a result, and fails with this one's
	 * error. Returns f.
	 */
	public <R> Future<R> then(Future<R> f) {
		f._past = this;
		if (addOrDeliver(f)) {
			go();
		}
		return f;
	}

	/**
	 * Adds a consumer. Returns false if this future had already finished, in which case the
	 * consumer is told at once.
	 */
	private boolean addOrDeliver(Object c) {
		synchronized (this) {
			if (!_state.finished()) {
				if (_next == null) {
					_next = new ArrayList<Object>(2);
				}
				_next.add(c);
				return true;
			}
		}
		if (_state == State.COMPLETED) {
			deliverResult(c);
		} else if (_state == State.FAILED) {
			deliverError(c, false);
		}
		return false;
	}

	protected void setResult(T r) {
		List<Object> next;
		synchronized (this) {
			if (_state.finished()) {
				return;
			}
			_result = r;
			_state = State.COMPLETED;
			next = _next;
			_next = null;
		}
		if (next != null) {
			for (Object c : next) {
				deliverResult(c);
			}
		}
		if (isExclusive()) {
			try {
				leave();
			} catch (Throwable t) {
				UnhandledException.report("Leaving " + getClass().getName(), t);
			}
		}
	}

	protected void setError(Throwable t) {
		setError(null, t, true);
	}

	protected void setError(String context, Throwable t) {
		setError(context, t, true);
	}

	protected void setError(Throwable t, boolean reportUnhandled) {
		setError(null, t, reportUnhandled);
	}

	/**
	 * Fails the future. The error goes to every consumer and successor; when reportUnhandled is
	 * set, no consumer handled it and no successor takes it on, it is reported as unhandled.
	 */
	protected void setError(String context, Throwable t, boolean reportUnhandled) {
		List<Object> next;
		synchronized (this) {
			if (_state.finished()) {
				return;
			}
			_error = t;
			_context = context;
			_reportUnhandled = reportUnhandled;
			_state = State.FAILED;
			next = _next;
			_next = null;
		}
		boolean handled = false;
		if (next != null) {
			for (Object c : next) {
				handled |= deliverError(c, true);
			}
		}
		if (!handled && reportUnhandled) {
			UnhandledException.report(context == null ? "Executing future" : context, t);
		}
	}

	/**
	 * Marks the future aborted: its consumers are not told.
	 */
	void setAborted() {
		synchronized (this) {
			if (_state.finished()) {
				return;
			}
			_state = State.ABORTED;
			_next = null;
		}
	}

	@SuppressWarnings("unchecked")
	private void deliverResult(Object c) {
		if (c instanceof Future) {
			((Future<?>) c).run();
			return;
		}
		try {
			((FutureResult<T>) c).result(_result);
		} catch (Throwable t) {
			UnhandledException.report("Delivering result of " + getClass().getName(), t);
		}
	}

	/**
	 * Returns true when c handled the error (a successor future always takes it on).
	 */
	private boolean deliverError(Object c, boolean first) {
		if (c instanceof Future) {
			((Future<?>) c).setError(_context, _error, first && _reportUnhandled);
			return true;
		}
		try {
			return ((FutureResult<?>) c).error(_error);
		} catch (Throwable t) {
			UnhandledException.report("Delivering error of " + getClass().getName(), t);
			return true;
		}
	}

	/**
	 * A future that completes once every one of the given futures has completed, or fails with
	 * the first error. Its result is the CombinedFuture, whose results() are in the given order.
	 */
	public static <X> Future<CombinedFuture<X>> rendezvous(List<? extends Future<X>> fs) {
		return new CombinedFuture<X>(fs);
	}

	/**
	 * A future that runs the given futures one after the other, each starting once the one before
	 * has completed. It fails with the first error. Its result is null.
	 */
	@SuppressWarnings("rawtypes")
	public static Future sequence(final List<? extends Future> fs) {
		return new Future<Object>() {
			private int _idx = 0;

			@Override
			protected void doFutureWork() throws Throwable {
				next();
			}

			@SuppressWarnings("unchecked")
			private void next() {
				if (fs == null || _idx >= fs.size()) {
					setResult(null);
					return;
				}
				Future<Object> f = fs.get(_idx++);
				f.then(new FutureResult<Object>() {
					@Override
					public void result(Object r) throws Throwable {
						next();
					}

					@Override
					public boolean error(Throwable t) {
						setError(t);
						return true;
					}
				});
			}
		};
	}

}
