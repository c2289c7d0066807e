package arc.mf.client.future;

/**
 * Called when the future ends, with a result or an error (the error is still reported).
 */
public abstract class AnyFutureResult<T> extends FutureResult<T> {

	public AnyFutureResult() {
	}

	protected abstract void any();

	@Override
	public void result(T r) throws Throwable {
		any();
	}

	@Override
	public boolean error(Throwable t) {
		any();
		return false;
	}

}
