package arc.utils;

/**
 * Follows the progress of a (possibly multi-part) operation. A task is an id chosen by the
 * operation. update is given the progress of the current item; abort() answers whether the
 * operation should stop.
 */
public interface ProgressMonitor
{
    boolean abort();

    void begin(int task, long itemTotal);

    void beginMultiPart(int task, long total);

    void end(int task);

    void endMultiPart(int task);

    void update(long itemProgress) throws Throwable;
}
