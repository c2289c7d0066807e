package arc.mf.widgets.asset.transfer;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds every transfer queued in this session. addTask registers the task, tells the listeners (the
 * transfer list) and starts it. Tasks stay held after they finish, so their final state can still
 * be shown.
 */
public class TransferManager {

	public interface Listener {
		void added(TransferTask t) throws Throwable;
	}

	private static final List<TransferTask> _tasks = new ArrayList<TransferTask>();
	private static final List<Listener> _listeners = new ArrayList<Listener>();

	/**
	 * Listeners hear of the task before it starts. start() is safe to call on a task that was
	 * already started by its creator.
	 */
	public static void addTask(TransferTask t) throws Throwable {
		List<Listener> ls;
		synchronized (TransferManager.class) {
			_tasks.add(t);
			ls = new ArrayList<Listener>(_listeners);
		}
		for (Listener l : ls) {
			l.added(t);
		}
		t.start();
	}

	public static synchronized List<TransferTask> tasks() {
		return new ArrayList<TransferTask>(_tasks);
	}

	/**
	 * Returns the tasks held so far, so a new listener can show them before later additions.
	 */
	public static synchronized List<TransferTask> addListener(Listener l) {
		_listeners.add(l);
		return new ArrayList<TransferTask>(_tasks);
	}

}
