package arc.mf.client.future;

/**
 * A future whose work can be aborted. The subclass stops its work in doAbortFutureWork and tells
 * the listener the outcome; on ABORTED the future is marked aborted and its consumers are not told.
 */
public abstract class AbortableFuture<T> extends Future<T> {

	public void abort(final FutureAbortListener l) throws Throwable {
		doAbortFutureWork(new FutureAbortListener() {
			@Override
			public void aborted(Outcome outcome, Throwable t) {
				if (outcome == Outcome.ABORTED) {
					setAborted();
				}
				if (l != null) {
					l.aborted(outcome, t);
				}
			}
		});
	}

	protected abstract void doAbortFutureWork(FutureAbortListener l) throws Throwable;

}
