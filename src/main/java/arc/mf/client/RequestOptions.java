package arc.mf.client;

import arc.utils.AbortableOperationHandler;

/**
 * Options of one service call: the abort handler is told when the request starts (with the means
 * to abort it) and when it finishes.
 */
public class RequestOptions {

	private AbortableOperationHandler _ah;

	public RequestOptions() {
	}

	public void setAbortHandler(AbortableOperationHandler ah) {
		_ah = ah;
	}

	public AbortableOperationHandler abortHandler() {
		return _ah;
	}

}
