package arc.mf.client.future;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Waits for a list of futures (see Future.rendezvous). It completes, with itself as the result,
 * once all have completed, or fails with the first error.
 */
public class CombinedFuture<T> extends Future<CombinedFuture<T>> {

	private List<? extends Future<T>> _fs;
	private List<T> _results;
	private int _pending;

	public CombinedFuture(List<? extends Future<T>> fs) {
		_fs = fs;
		int n = fs == null ? 0 : fs.size();
		_results = new ArrayList<T>(Collections.<T>nCopies(n, null));
		_pending = n;
	}

	@Override
	protected void doFutureWork() throws Throwable {
		if (_pending == 0) {
			setResult(this);
			return;
		}
		for (int i = 0; i < _fs.size(); i++) {
			final int idx = i;
			_fs.get(i).then(new FutureResult<T>() {
				@Override
				public void result(T r) throws Throwable {
					boolean done;
					synchronized (CombinedFuture.this) {
						_results.set(idx, r);
						done = --_pending == 0;
					}
					if (done) {
						setResult(CombinedFuture.this);
					}
				}

				@Override
				public boolean error(Throwable t) {
					setError(t);
					return true;
				}
			});
		}
	}

	public List<T> results() {
		return _results;
	}

}
