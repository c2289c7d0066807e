package arc.mf.client.future;

/**
 * Receives the result of a future passed to Future.then(...).
 */
public abstract class FutureResult<T> {

	public FutureResult() {
	}

	public abstract void result(T r) throws Throwable;

	/**
	 * Called when the future fails. Returns true if the error has been handled; otherwise it is
	 * reported as unhandled.
	 */
	public boolean error(Throwable t) {
		return false;
	}

}
