/*
 * Runs doExecute at most once on a small state machine guarded by the object's monitor. cancel
 * moves WAITING to CANCELLING only before the work starts; execute then completes without calling
 * doExecute. Otherwise execute moves WAITING to EXECUTING, stores the result or the thrown error,
 * and marks COMPLETED. waitToComplete and result block until COMPLETED and rethrow any stored
 * error.
 */
package arc.utils;

public abstract class AsynchronousOperation<T> implements Runnable
{
    public static enum State
    {
        WAITING,
        EXECUTING,
        CANCELLING,
        COMPLETED
    };

    public synchronized State state()
    {
        return _state;
    }

    public synchronized boolean cancel()
    {
        if (_state.equals(State.WAITING))
        {
            _state = State.CANCELLING;
            return true;
        }
        return false;
    }
    
    public synchronized void waitToComplete() throws Throwable
    {
        while (!_state.equals(State.COMPLETED))
        {
            try
            {
                // Woken by notifyAll in setCompleted or setCompletedWithError; interruptions are
                // swallowed and the loop keeps waiting.
                wait();
            }
            catch (Throwable t)
            {
            }
        }
        if (_error != null)
        {
            throw _error;
        }
    }

    private synchronized void setCompleted()
    {
        _state = State.COMPLETED;
        notifyAll();
    }

    private synchronized void setCompletedWithError(Throwable t)
    {
        _error = t;
        _state = State.COMPLETED;
        notifyAll();
    }

    public T result() throws Throwable
    {
        waitToComplete();
        return _result;
    }

    @Override
    public void run()
    {
        execute();
    }

    public void execute()
    {
        State previous;
        synchronized (this)
        {
            // State is read and switched in one synchronized block, so a second caller sees
            // EXECUTING or COMPLETED and returns without running the work.
            previous = _state;
            if (previous.equals(State.WAITING))
            {
                _state = State.EXECUTING;
            }
        }
        if (previous.equals(State.EXECUTING) || previous.equals(State.COMPLETED))
        {
            return;
        }
        try
        {
            // A CANCELLING operation skips doExecute but still reaches COMPLETED, so waiters wake
            // up and result returns null.
            if (previous.equals(State.WAITING))
            {
                _result = doExecute();
            }
            setCompleted();
        }
        catch (Throwable t)
        {
            setCompletedWithError(t);
        }
    }

    protected abstract T doExecute() throws Throwable;

    // -----------------------------------------------------------------
    // Private variables
    // -----------------------------------------------------------------
    private State _state = State.WAITING;
    private Throwable _error;
    private T _result;
}
