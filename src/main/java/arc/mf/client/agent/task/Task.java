/*
 * Runs a unit of work on its own thread and tracks it through a lifecycle of states. submit
 * registers the task with TaskManager, which assigns its id, then starts a thread that calls
 * execute. execute wraps the subclass's doExecute, moves the state to COMPLETED, ABORTED or
 * FAILED, and calls the matching post hook. Aborting is cooperative: abort only sets ABORTING, and
 * doExecute has to poll checkIfAborted. State changes go to registered listeners while the task's
 * lock is held, and a Monitor can be polled on a Timer until the task finishes.
 */
package arc.mf.client.agent.task;

import arc.clock.SystemClock;
import arc.mf.desktop.server.Session;
import arc.xml.XmlWriter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class Task
{
    public enum State
    {
        INITIAL,
        SUBMITTED,
        RUNNING,
        ABORTING,
        ABORTED,
        FAILED,
        COMPLETED,
        FAILED_RETRY;
        
        public boolean aborted() {
            switch (this) {
            case ABORTING:
            case ABORTED:
                return true;
            default:
                return false;
            }
        }
        
        /**
         * ABORTING, ABORTED and FAILED_RETRY all count as failures, so this is true for a task
         * that is still stopping or that will retry.
         */
        public boolean failed() {
            switch (this) {
            case ABORTING:
            case ABORTED:
            case FAILED:
            case FAILED_RETRY:
                return true;
            default:
                return false;
            }
        }
        
        /**
         * ABORTING and FAILED_RETRY are not final, so monitors keep polling such tasks and discard
         * refuses them.
         */
        public boolean finished() {
            switch (this) {
            case ABORTED:
            case FAILED:
            case COMPLETED:  
                return true;
            default:
                return false;
            }
        }

        public boolean started() {
            switch (this) {
            case INITIAL:
                return false;
            default:
                return true;
            }
        }
    }
    
    @SuppressWarnings("serial")
	public static class ExAborted extends RuntimeException { };
    
    /**
     * aborted() follows this chain, so aborting any ancestor makes checkIfAborted stop this task
     * too.
     */
    private Task   _parent;
    private long   _id;
    private String _type;
    private State  _status;
    private long   _ctime;
    /**
     * Holds -1 while the task has not ended; execute resets it to -1 each time it starts.
     */
    private long   _endTime;
    /**
     * A value of -1 keeps the task registered forever, 0 discards it as soon as it ends, and a
     * positive value is the number of milliseconds after the end time before the reaper discards
     * it.
     */
    private long   _discardAfter;
    private Timer  _monitorTimer;
    private Monitor _monitor;
    private List<TaskStateChangeListener> _listeners;
    private Throwable _error;
    private Throwable _monitorError;

    public Task(Task parent,String type) {
        _parent = parent;
        _type  = type;
        // A value of -1 marks the id and end time as not yet set, and the default discard delay as
        // keep forever.
        _id = -1;
        _status = State.INITIAL;
        _ctime = SystemClock.currentTimeMillis();
        _endTime = -1;
        _discardAfter = -1;
        _error = null;
    }
    
    public String type() { return _type; }
    public Task   parent() { return _parent; }
    public long   id() { return _id; }
    public long   createTime() { return _ctime; }
    public synchronized State state() { return _status; }
    public synchronized long endTime() { return _endTime; }
    /**
     * Until an end time is recorded, this measures from creation, not from submission, to now, so
     * the value grows while the task runs.
     */
    public synchronized long duration() { 
        if ( _endTime == -1 ) {
            return SystemClock.currentTimeMillis() - _ctime;
        } else {
            return _endTime - _ctime;
        }
    }
    public synchronized Throwable error() { return _error; }
    
    /**
     * This only flags ABORTING; the running thread stops when doExecute calls checkIfAborted or
     * aborted(). On an INITIAL task it also moves the state out of INITIAL, so later submit calls
     * return without running it.
     */
    public synchronized boolean abort() {
        if ( _status.finished() ) {
            return false;
        }
        _status = State.ABORTING;
        updateMonitorState();
        return true;
    }
    
    /**
     * Only a finished task is removed from TaskManager, so a task that is running, aborting or
     * waiting to retry stays registered.
     */
    public synchronized boolean discard() {
        if ( !_status.finished() ) {
            return false;
        }
        TaskManager.remove(this);
        return true;
    }
    
    public boolean needToSubmit() {
        if ( _status.equals(State.INITIAL) ) {
            return true;
        }
        return false;
    }

    public void submit() {
        submit(-1);
    }
     
    /**
     * Calls after the first return at once, because the state is no longer INITIAL. The id comes
     * from TaskManager.add, so registration happens before the thread starts and the task can be
     * found by id while it runs.
     */
    public synchronized void submit(long discardAfter)  {

        if ( ! _status.equals(State.INITIAL) ) {
            return;
        }
        
        _discardAfter = discardAfter;
        _id           = TaskManager.add(this);
        _status       = State.SUBMITTED;
        
        updateMonitorState();
        
        Thread t = new Thread(new Runnable() {
            public void run() {
                execute();
            }
        });
        t.start();
    }
    
    /**
     * Callers hold the task lock, so listeners run under it. A listener that throws stops delivery
     * to every listener after it in the list, and its error is kept in _monitorError.
     */
    private void updateMonitorState() {
        
        if ( _listeners == null ) {
            return;
        }
        
        try {
            for ( TaskStateChangeListener l : _listeners ) {
                l.stateChanged(_status);
            }
        } catch ( Throwable t ) {
            _monitorError = t;
        }
        
    }
    
    public void submit(XmlWriter w) throws Throwable {
        submit(-1);
    }
    
    public void submit(XmlWriter w,long discardAfter) throws Throwable {
        submit(discardAfter);
    }
    
    public synchronized boolean executed() {
        if ( _endTime == -1 ) {
            return false;
        }
        return true;
    } 
    
    public void execute() {
        
        try {
            
            // Clearing the end time first makes executed() report false while a task runs again.
            clearEndTime();
            // Checking for ABORTING and switching to RUNNING under one lock means an abort either
            // lands before this point and is honoured here, or lands after it and has to be seen
            // by doExecute.
            synchronized (this) {
                if ( _status.equals(State.ABORTING) ) {
                    throw new ExAborted();
                }
                setState(State.RUNNING);
            }
            doExecute();
            setState(State.COMPLETED);
            // If doPostOps throws, the state is already COMPLETED rather than ABORTING, so the
            // catch below turns the task into FAILED.
            doPostOps();
            
        } catch ( ExAborted ae ) {
            
            // This path is also reached when checkIfAborted sees an aborted ancestor while this
            // task's own state is still RUNNING.
            setState(State.ABORTED);
            doPostAbortOps();
            
        } catch ( Throwable t ) {
            
            // Any other error thrown while an abort is pending is treated as the abort rather than
            // as a failure.
            if ( state().equals(State.ABORTING) ) {
                setState(State.ABORTED);
                doPostAbortOps();
            } else {
                failed(t);
                doPostFailOps();
            }
        } finally {
            
            // This replaces the end time stamped on COMPLETED, and it may discard a one-shot task.
            setEndTime();
        }
    }
    
    protected abstract void doExecute() throws Throwable;
    protected void doPostOps() throws Throwable { }
    protected void doPostAbortOps() { }
    protected void doPostFailOps() { }

    /**
     * The task's own lock is released before the parent is asked, so this walk never holds a
     * child's lock and a parent's lock at the same time.
     */
    public boolean aborted() {
         synchronized (this) {
             if ( _status.aborted() )  return true;
        }
        if ( _parent != null ) {
            return _parent.aborted();
        }
        return false;
    }
    
    public boolean finished() {
        synchronized (this) {
            return _status.finished();
        }
    }
    
    public boolean started() { 
        synchronized (this) {
            return _status.started();
        }
    }
    
    public boolean completed() { 
        synchronized (this) {
            if ( _status.equals(State.COMPLETED) ) {
                return true;
            }
            return false;
        }
    }
    
    /**
     * doExecute calls this between steps; the ExAborted it throws is what execute turns into
     * ABORTED.
     */
    protected void checkIfAborted() throws Throwable {
        if ( aborted() ) {
            throw new ExAborted();
        }
    }
    
    /**
     * Listeners hear only real transitions, so setting the same state twice notifies them once.
     */
    protected synchronized void setState(State state) {
        boolean changed = _status != state;
        _status = state;
        if ( changed ) {
            updateMonitorState();
        }
        if ( _status.equals(State.COMPLETED) ) {
            _endTime = SystemClock.currentTimeMillis();
        }
    }

    protected synchronized void failed(Throwable e) {
        _error = e;
        _status = State.FAILED;
        updateMonitorState();
    }
    
    /**
     * FAILED_RETRY does not count as finished, so monitors keep polling and the task stays
     * registered. The error and each error in its cause chain are printed to the console.
     */
    protected synchronized void failedWillRetry(Throwable e) {
        _error  = e;
        _status = State.FAILED_RETRY;
        updateMonitorState();
        System.out.println(new Date() + ": " + type() + ": error (retrying): " + e.getClass().getName() + ": " + e.getMessage());
        e.printStackTrace();
        e = e.getCause();
        while ( e != null ) {
            System.out.println("Caused By: " + e.getClass().getName() + ": " + e.getMessage());
            e.printStackTrace();
            e = e.getCause();
        }
    }
    
    protected synchronized void clearEndTime() {
        _endTime = -1;
    }
    
    /**
     * Because discard only acts on finished states, a discardAfter of 0 removes the task here only
     * once execute has set a final state.
     */
    protected synchronized void setEndTime() {
        _endTime = SystemClock.currentTimeMillis();
        if ( _discardAfter == 0 ) {
            // This is a one shot task. No need to keep track of it
            discard();
        }
    }

    /**
     * The TaskManager reaper calls this about once a second. Example: with discardAfter 5000 and
     * an end time of 10000, the first check after 15000 ms discards the task.
     */
    protected synchronized void reap() {
        if ( !executed() ) {
            // We cannot reap something that has not been executed
            return;
        }
        if ( _discardAfter == -1 ) {
            // Never discard this object
            return;
        }
        if ( (SystemClock.currentTimeMillis() - _endTime) > _discardAfter ) {
            discard();
        }
    }
    
    public void monitor(Monitor monitor) {
        monitor(1000,monitor);
    }
    
    /**
     * Any earlier timer is cancelled first, so one task drives at most one timer. Each call
     * creates a new Timer with its own thread, and the first tick runs at once.
     */
    public void monitor(long interval,Monitor monitor) {
        cancelMonitor();

        if ( finished() ) {
            return;
        }

        if ( monitor == null ) {
            return;
        }

        synchronized (this) {
            _monitor = monitor;
            _monitorTimer = new Timer();
            _monitorTimer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    doMonitor(monitor);
                }
            }, 0, interval);
        }
    }

    public synchronized void cancelMonitor() {
        if ( _monitorTimer != null ) {
            _monitorTimer.cancel();
            _monitorTimer = null;
        }
    }

    /**
     * updateProgress runs before every tick, so subclasses can refresh state the monitor reads.
     * The identity check stops a late tick from a replaced monitor from cancelling the timer of
     * the monitor that replaced it.
     */
    private void doMonitor(Monitor monitor) {
        updateProgress();
        monitor.monitor();
        if ( finished() ) {
            monitor.finished(_status);
            synchronized (this) {
                if ( _monitor == monitor ) {
                    cancelMonitor();
                }
            }
        }
    }
    
    public String sessionId() {
        
        return Session.sessionId();
    }
    
    /**
     * The list is created on first use; listeners are called in the order they were added.
     */
    public synchronized void addStateChangeListener(TaskStateChangeListener l) {
        if ( _listeners == null ) {
            _listeners = new ArrayList<TaskStateChangeListener>(1);
        }
        _listeners.add(l);
    }
    
    /**
     * This is a hook that does nothing by default; doMonitor calls it before each poll of the
     * monitor.
     */
    protected void updateProgress() {
        
    }
}
