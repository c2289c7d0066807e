package arc.mf.client.future;

/**
 * A future that already holds its result.
 */
public class CompletedFuture<T> extends Future<T> {

	public CompletedFuture() {
		this(null);
	}

	public CompletedFuture(T r) {
		setResult(r);
	}

	@Override
	protected void doFutureWork() throws Throwable {
	}

}
