package arc.utils;

import arc.exception.AbortedException;

public class Task
{
    /**
     * The task running on a thread is aborted by interrupting that thread (as
     * ProcessorSet.terminate does). Throws AbortedException when the current thread has been
     * interrupted.
     */
    public static void checkIfThreadTaskAborted()
    {
        if (Thread.currentThread().isInterrupted())
        {
            throw new AbortedException();
        }
    }
}
