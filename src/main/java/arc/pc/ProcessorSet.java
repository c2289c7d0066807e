/*
 * Runs a Processor over submitted items on a fixed pool of daemon threads and lets a caller wait
 * for them. A pending count, guarded by the set's monitor, rises on submit and falls as each task
 * ends; waitToComplete sleeps until it reaches zero, then rethrows the first recorded failure.
 */
package arc.pc;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Processes submitted items on up to maxConcurrent threads (named after the set).
 * waitToComplete waits until every submitted item has been processed and then throws the first
 * failure, if any. terminate drops the waiting items and interrupts the running ones.
 */
public class ProcessorSet<T>
{
    private final ExecutorService _executor;
    private final Processor<T> _processor;
    private int _pending;
    private Throwable _error;

    public ProcessorSet(final String name, int maxConcurrent, Processor<T> processor)
    {
        _processor = processor;
        final AtomicInteger nb = new AtomicInteger();
        _executor = Executors.newFixedThreadPool(maxConcurrent, r -> {
            Thread t = new Thread(r, name + "-" + nb.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }

    public void submit(final T item)
    {
        synchronized (this)
        {
            // Counted before execute, so waitToComplete cannot see the item as finished before its
            // task has run.
            _pending++;
        }
        try
        {
            _executor.execute(() -> {
                try
                {
                    _processor.process(item);
                }
                catch (Throwable t)
                {
                    failed(t);
                }
                finally
                {
                    done();
                }
            });
        }
        catch (RuntimeException e)
        {
            // A rejected task never runs, so its count is taken back here.
            done();
            throw e;
        }
    }

    private synchronized void failed(Throwable t)
    {
        if (_error == null)
        {
            // Only the first failure is kept; later ones are dropped.
            _error = t;
        }
    }

    private synchronized void done()
    {
        _pending--;
        notifyAll();
    }

    public void waitToComplete() throws Throwable
    {
        synchronized (this)
        {
            while (_pending > 0)
            {
                wait();
            }
            if (_error != null)
            {
                Throwable t = _error;
                // Cleared so each failure is thrown once.
                _error = null;
                throw t;
            }
        }
    }

    public void terminate()
    {
        // shutdownNow returns the queued tasks that will never run; they leave the count here,
        // while running tasks still call done when they end.
        int dropped = _executor.shutdownNow().size();
        synchronized (this)
        {
            _pending -= dropped;
            notifyAll();
        }
    }
}
