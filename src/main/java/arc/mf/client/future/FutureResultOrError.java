package arc.mf.client.future;

/**
 * A FutureResult that must deal with the error too.
 */
public abstract class FutureResultOrError<T> extends FutureResult<T> {

	public FutureResultOrError() {
	}

	@Override
	public abstract boolean error(Throwable t);

}
