/*
 * Tracks a server-side background sink transfer as a TransferTask. One constructor holds a message
 * that start() sends, and polling begins once the server answers with an id. The other constructor
 * attaches to an existing id and polls at once. Each poll goes through updateStatus, which maps
 * the service status onto Task.State, copies progress and errors, and calls cleanup on any
 * terminal state. Listeners hear only real state transitions through changeState, while a separate
 * Timer drives an optional Monitor until the task finishes.
 */
package arc.mf.widgets.sink;

import arc.mf.client.agent.task.Monitor;
import arc.mf.client.agent.task.Task;
import arc.mf.client.agent.task.Task.State;
import arc.mf.client.agent.task.TaskStateChangeListener;
import arc.mf.model.service.BackgroundService;
import arc.mf.model.service.BackgroundServiceMonitor;
import arc.mf.model.service.BackgroundServiceMonitorHandler;
import arc.mf.model.sink.Sink;
import arc.mf.model.sink.SinkRef;
import arc.mf.object.BackgroundObjectMessage;
import arc.mf.object.BackgroundObjectMessageResponse;
import arc.mf.widgets.asset.transfer.TransferTask;
import arc.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

public class SinkTransferTask implements TransferTask {
	private long _nbFilesSkipped = 0;
	private long _nbFilesProcessed = 0;
	private long _totalSize;
	private long _totalAssets;
	/**
	 * Starts INITIAL and changes only through changeState.
	 */
	private Task.State _state = Task.State.INITIAL;
	private Throwable _lastError;

	/**
	 * Notified in the order added by changeState; nothing here removes entries.
	 */
	private Collection<TaskStateChangeListener> _l = new ArrayList<TaskStateChangeListener>();

	private SinkRef _sink;

	private SinkTransferMessage _stm;
	private long _startTime;

	private BackgroundServiceMonitor _bsm;

	private Timer _monitorTimer;

	/**
	 * Id of a background object that was already running; set only by the id constructor and
	 * cleared by cleanup once destroyed.
	 */
	private Long _id;

	/**
	 * Nothing is polled yet: the message stays unsent until start() sends it and the response
	 * supplies the id.
	 */
	public SinkTransferTask(Sink sink, SinkTransferMessage stm,
			long totalSize, long totalAssets) throws Throwable {
		_stm = stm;
		_sink = new SinkRef(sink.name());
		_totalSize = totalSize;
		_totalAssets = totalAssets;
	}

	/**
	 * Attaches to a running background service, so _stm stays null; start() then does nothing and
	 * cleanup destroys the object by id instead.
	 */
	public SinkTransferTask(Long id, SinkRef sink, long totalSize,
			long totalAssets) throws Throwable {
		_sink = sink;
		_totalSize = totalSize;
		_totalAssets = totalAssets;
		_id = id;

		startMonitor(_id);
	}

	@Override
	public Direction direction() {
		return Direction.LATERAL;
	}

	@Override
	public long nbFilesSkipped() {
		return _nbFilesSkipped;
	}

	@Override
	public long nbFilesProcessed() {
		return _nbFilesProcessed;
	}

	@Override
	public String currentFile() {
		return null;
	}

	@Override
	public double currentFileProgress() {
		return Double.NaN;
	}

	@Override
	public long totalSize() {
		return _totalAssets;
	}

	@Override
	public long totalSizeProcessed() {
		return _nbFilesProcessed;
	}

	@Override
	public State state() {
		return _state;
	}

	@Override
	public Throwable error() {
		return _lastError;
	}

	@Override
	public String origin() {
		return "transfer to " + _sink.name();
	}

	/**
	 * Cleanup runs before ABORTED is set, so polling has stopped by the time listeners hear of it.
	 * Later aborted reports change nothing in updateStatus.
	 */
	@Override
	public void cancel() throws Throwable {
		if (_stm != null) {
			_stm.cancel();
		}
		cleanup();
		changeState(State.ABORTED);
	}

	/**
	 * Returning on the same state keeps repeated RUNNING polls, or an aborted report after
	 * cancel(), from notifying listeners twice.
	 */
	private void changeState(State s) throws Throwable {
		if (s == _state) {
			return;
		}
		_state = s;
		for (TaskStateChangeListener t : _l) {
			t.stateChanged(_state);
		}
	}

	private boolean finished() {
		return _state.finished();
	}

	@Override
	public void monitor(Monitor monitor) {
		monitor(1000, monitor);
	}

	/**
	 * Any earlier timer is cancelled first, so one Monitor at most is driven per task; ticks start
	 * at once (delay 0) and repeat every interval on the Timer's own thread.
	 */
	public void monitor(long interval, final Monitor monitor) {
		cancelMonitor();
		if (finished()) {
			// task already finished at this point, no need
			// to monitor.
			return;
		}
		if (monitor == null) {
			return;
		}
		_monitorTimer = new Timer();
		_monitorTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				doMonitor(monitor);
			}
		}, 0, interval);
	}

	public void cancelMonitor() {
		if (_monitorTimer != null) {
			_monitorTimer.cancel();
			_monitorTimer = null;
		}
	}

	/**
	 * With interval 1000, a task that completes just after a tick is reported through
	 * finished(COMPLETED) on the next tick, up to a second later.
	 */
	private void doMonitor(Monitor monitor) {
		monitor.monitor();
		if (finished()) {
			monitor.finished(_state);
			cancelMonitor();
		}
	}

	@Override
	public void addStateChangeListener(TaskStateChangeListener listener) {
		_l.add(listener);
	}

	@Override
	public void start() throws Throwable {
		if (_stm == null) {
			// start() has no effect on already started tasks
			return;
		}
		// The id arrives asynchronously, so polling starts only in this callback, while the state
		// below becomes RUNNING straight away.
		_stm.send(new BackgroundObjectMessageResponse() {
			@Override
			public void responded(Long id) throws Throwable {
				startMonitor(id);
			}
		});
		_startTime = System.currentTimeMillis();
		changeState(State.RUNNING);
	}

	/**
	 * Once a monitor exists, later calls are ignored, so a response callback and the constructor
	 * cannot start two pollers.
	 */
	private void startMonitor(final Long id) throws Throwable {
		if (id == null) {
			// nothing to monitor
			return;
		}
		if (_bsm == null) {
			_bsm = new BackgroundServiceMonitor(id,
					new BackgroundServiceMonitorHandler() {
						@Override
						public void checked(BackgroundService bs)
								throws Throwable {
							updateStatus(bs);
						}
					});
			_bsm.execute(1000);
		}
	}

	/**
	 * Abort is checked first, so it wins over failed or finished. Progress and the first failure
	 * trace are copied on every poll, even while the task is still running.
	 */
	private void updateStatus(BackgroundService bs) throws Throwable {
		if (bs.aborted()) {
			// aborted here or elsewhere; after cancel() both calls below do nothing.
			cleanup();
			changeState(State.ABORTED);
			return;
		}
		if (bs.executing()) {
			changeState(State.RUNNING);
			// Zero only when start() never ran, as for tasks made by the id constructor, so their
			// start time is the first poll that sees them executing.
			if (_startTime == 0) {
				_startTime = System.currentTimeMillis();
			}
		}
		_nbFilesProcessed = bs.numberSubOperationsCompleted();
		Collection<String> es = bs.failureStackTraces();
		// With traces ["A", "B"], _lastError gets message "A"; on failure below, a non-null
		// bs.error() replaces it.
		if (CollectionUtil.isNotEmpty(es)) {
			String st = es.iterator().next();
			_lastError = new Throwable(st);
		}
		if (bs.failed()) {
			String error = bs.error();
			if (error != null) {
				_lastError = new Throwable(error);
			} else {
				if (CollectionUtil.isNotEmpty(es)) {
					String st = es.iterator().next();
					_lastError = new Throwable(st);
				}
			}
			// Cleanup comes before the state change, so polling has stopped when listeners hear
			// FAILED or COMPLETED.
			cleanup();
			changeState(State.FAILED);
		} else if (bs.finished()) {
			cleanup();
			changeState(State.COMPLETED);
		}
	}

	/**
	 * Fields are nulled after release, so a second call does nothing; when a message is held it is
	 * destroyed in place of the id.
	 */
	private void cleanup() throws Throwable {
		if (_bsm != null) {
			_bsm.cancel();
			_bsm = null;
		}
		if (_stm != null) {
			_stm.destroy();
			_stm = null;
		} else if (_id != null) {
			BackgroundObjectMessage.destroy(_id);
			_id = null;
		}
	}

	@Override
	public long startTime() {
		return _startTime;
	}

	@Override
	public QuantityType quantityType() {
		return QuantityType.ITEM;
	}

}
