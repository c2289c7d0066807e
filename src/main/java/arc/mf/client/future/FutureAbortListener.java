/*
 * Reports how an abort ended; AbortableFuture marks its future aborted only on ABORTED.
 */
package arc.mf.client.future;

public interface FutureAbortListener {

	public enum Outcome {
		ABORTED, FAILED
	}

	void aborted(Outcome outcome, Throwable t);

}
