package arc.mf.client;

/**
 * Follows the progress of sending a call's inputs (ServiceCall does not support it yet).
 */
public abstract class ProgressHandler {

}
