package arc.mf.desktop.server;

import java.util.Stack;

/**
 * Reuses idle worker threads. A new thread starts only when no idle executor is stacked, and no
 * thread ever stops.
 */
public class ServiceCallThreadPool {

	private static class Executor implements Runnable {

		private Runnable _sc;

		/**
		 * Work may arrive before the new thread reaches wait(). run() checks _sc first, so the
		 * task is not lost.
		 */
		public synchronized void execute(Runnable sc) {
			_sc = sc;
			notify();
		}

		@Override
		public synchronized void run() {
			try {
				boolean running = true;
				while (running) {
					while (_sc == null) {
						try {
							wait();
						} catch (InterruptedException e) {
						}
					}
					// The task runs while the executor's lock is held. This is fine because only
					// popped executors are given work.
					_sc.run();
					_sc = null;
					// The executor is pushed back only after _sc is cleared, so it is ready for
					// the next task.
					completed(this);
				}
			} finally {
				terminated(this);
			}
		}
	}

	private static Stack<Executor> _executors = new Stack<Executor>();

	private static int _tid;

	public static void execute(Runnable sc) {
		executor().execute(sc);
	}

	private static synchronized Executor executor() {
		if (_executors.isEmpty()) {
			Executor e = new Executor();
			Thread t = new Thread(e, "Executor tid=" + _tid++);
			t.start();
			return e;
		}
		return _executors.pop();
	}

	private static synchronized void completed(Executor e) {
		_executors.push(e);
	}

	@SuppressWarnings("unused")
	private static synchronized void terminated(Executor t) {
	}

}
