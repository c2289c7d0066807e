package arc.utils;

/**
 * Told when an operation that can be aborted starts and finishes, so it can be aborted in
 * between.
 */
public interface AbortableOperationHandler
{
    void started(CanAbort op);

    void finished(CanAbort op);
}
