package arc.mf.client.future;

/**
 * A future computed from the result of the one it is chained after with then(...). Its work reads
 * past().result().
 */
public abstract class DerivativeFuture<T, U> extends Future<U> {

	public DerivativeFuture() {
	}

	@SuppressWarnings("unchecked")
	protected Future<T> past() {
		return (Future<T>) pastFuture();
	}

}
