package arc.mf.client.transferable;

/**
 * Rebuilds an object of one type from its transferable state.
 */
public abstract class TransferableObjectFactory {

	public TransferableObjectFactory() {
	}

	public abstract TransferableObject create(TransferableState s) throws Throwable;

}
