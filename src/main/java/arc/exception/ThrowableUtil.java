package arc.exception;

import arc.mf.client.util.UnhandledException;

public class ThrowableUtil
{
    /**
     * A piece of work that may fail with any Throwable.
     */
    public interface RunnableWithError
    {
        void run() throws Throwable;
    }

    /**
     * Runs r. A failure is not thrown on: it is reported through UnhandledException with the
     * given context.
     */
    public static void runWithError(String context, RunnableWithError r)
    {
        try
        {
            r.run();
        }
        catch (Throwable t)
        {
            UnhandledException.report(context, t);
        }
    }

    /**
     * Throws t unchecked: RuntimeExceptions and Errors as they are, anything else wrapped in a
     * RuntimeException. Declared to return, so callers may write "throw rethrowAsUnchecked(t)".
     */
    public static RuntimeException rethrowAsUnchecked(Throwable t)
    {
        if (t instanceof RuntimeException)
        {
            throw (RuntimeException) t;
        }
        if (t instanceof Error)
        {
            throw (Error) t;
        }
        throw new RuntimeException(t);
    }
}
