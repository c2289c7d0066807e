/*
 * Caches icon views by asset id and downloads them in the background, at most two at a time. get
 * returns a cached view, or creates, caches and queues a new one. A daemon thread takes the queued
 * views and starts their downloads, and each finished download frees a slot for the next.
 */
package arc.mf.widgets.asset;

import arc.exception.ThrowableUtil;
import arc.mf.client.future.FutureResultOrError;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AssetIconManager {

	private static final int MAX_ACTIVE_DOWNLOADS = 2;

	private class Retreiver implements Runnable {

		/**
		 * Count of downloads started but not yet finished, guarded by _l.
		 */
		private int _n;
		private Object _l = new Object();

		@Override
		public void run() {
			while (true) {
				ThrowableUtil.runWithError("AssetIconManager downloader",
						new ThrowableUtil.RunnableWithError() {

							@Override
							public void run() throws Throwable {
								doRun();
							}
						});
			}
		}

		private void doRun() throws Throwable {
			AssetIcon i;
			synchronized (_l) {
				// Waits while both slots are busy; decrement wakes this thread when a slot frees.
				while (_n == MAX_ACTIVE_DOWNLOADS) {
					try {
						_l.wait();
					} catch (InterruptedException e) {
						// ignore
					}
				}
				i = null;
			}
			while (i == null) {
				try {
					i = _queue.take();
				} catch (InterruptedException e) {
					// ignore
				}
			}
			synchronized (_l) {
				_n++;
			}
			// The result path and the error path both call decrement, so a failed download still
			// frees its slot.
			i.retreive().then(new FutureResultOrError<Void>() {

				@Override
				public void result(Void r) throws Throwable {
					decrement();
				}

				@Override
				public boolean error(Throwable e) {
					decrement();
					e.printStackTrace();
					return true;
				}

				private void decrement() {
					synchronized (_l) {
						_n--;
						if (_n == (MAX_ACTIVE_DOWNLOADS - 1)) {
							_l.notify();
						}
					}
				}
			});
		}
	}

	private Map<Long, AssetIcon> _cache;
	private BlockingQueue<AssetIcon> _queue;

	public AssetIconManager() {
		_cache = new HashMap<Long, AssetIcon>();
		_queue = new LinkedBlockingQueue<AssetIcon>();
		Thread t = new Thread(new Retreiver());
		t.setDaemon(true);
		t.start();
	}

	public void clear() {
		_cache.clear();
		_queue.clear();
	}

	public AssetIcon get(long id) {
		return get(id, -1);
	}

	public AssetIcon get(long id, int size) {
		AssetIcon i = _cache.get(id);
		if (i != null) {
			// With size -1 any cached icon is reused. Otherwise an icon of a different size is
			// replaced, because the put below stores the new icon under the same id.
			if (size == -1 || i.size() == size) {
				return i;
			} else {
				_cache.remove(i);
			}
		}
		i = new AssetIcon(id, size);
		_cache.put(id, i);
		_queue.add(i);
		return i;
	}
}
