package arc.streams;

import java.io.IOException;

import arc.utils.ProgressMonitor;

/**
 * Calls ProgressMonitor.update from stream methods: unchecked failures pass as they are, an
 * IOException too, and any other checked failure becomes an IOException.
 */
class StreamProgress
{
    static void update(ProgressMonitor pm, long n) throws IOException
    {
        try
        {
            pm.update(n);
        }
        catch (IOException | RuntimeException | Error e)
        {
            throw e;
        }
        catch (Throwable t)
        {
            throw new IOException(t);
        }
    }
}
