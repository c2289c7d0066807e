package arc.mf.session;

/**
 * Given the chance to deal with the failure of a service call. Returns true if it handled it.
 */
public interface ServiceErrorHandler {

	boolean handle(String context, String service, String args, int nbOutputs, Throwable se);

}
