package arc.mf.client;

/**
 * An error reported by a service.
 */
public class ExServiceError extends Exception {

	public ExServiceError(String msg) {
		super(msg);
	}

}
