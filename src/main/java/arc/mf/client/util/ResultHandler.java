package arc.mf.client.util;

import arc.mf.client.future.FutureResult;

/**
 * Receives a result; it can be given to Future.then(...).
 */
public abstract class ResultHandler<T> extends FutureResult<T> {

	public ResultHandler() {
	}

}
