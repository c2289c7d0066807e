package arc.mf.desktop.server;

import java.util.Stack;

/**
 * Reuses idle worker threads. A new thread starts only when no idle executor is stacked, and no
 * thread ever stops.
 */
public class ServiceCallThreadPool {

	private static class Executor implements Runnable {

		private Runnable _task;

		/**
		 * Work may arrive before the new thread reaches wait(). run() checks _task first, so the
		 * task is not lost.
		 */
		public synchronized void execute(Runnable task) {
			_task = task;
			notify();
		}

		@Override
		public synchronized void run() {
			try {
				boolean running = true;
				while (running) {
					while (_task == null) {
						try {
							wait();
						} catch (InterruptedException e) {
						}
					}
					// The task runs while the executor's lock is held. This is fine because only
					// popped executors are given work.
					_task.run();
					_task = null;
					// The executor is pushed back only after _task is cleared, so it is ready for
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

	public static void execute(Runnable task) {
		executor().execute(task);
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
