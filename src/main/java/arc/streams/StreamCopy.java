package arc.streams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import arc.exception.AbortedException;

/**
 * Copies streams. The streams given are not closed.
 */
public class StreamCopy
{
    public static final int BUFFER_SIZE = 64 * 1024;

    /**
     * Asked, after every bytesToCopyBeforeChecking() bytes, whether a copy must stop.
     */
    public interface AbortCheck
    {
        long bytesToCopyBeforeChecking();

        boolean hasBeenAborted();
    }

    /**
     * A buffer for copying length bytes (-1 or more than BUFFER_SIZE: BUFFER_SIZE bytes).
     * Hand it back with deallocate.
     */
    public static byte[] allocate(long length)
    {
        if (length < 0 || length > BUFFER_SIZE)
        {
            return new byte[BUFFER_SIZE];
        }
        return new byte[Math.max(1, (int) length)];
    }

    public static void deallocate(byte[] buf)
    {
        // Buffers are not pooled: the garbage collector takes them back.
    }

    /**
     * Copies the whole of in to the file f (created or replaced). Returns the number of bytes.
     */
    public static long copy(InputStream in, File f) throws IOException
    {
        OutputStream os = new FileOutputStream(f);
        try
        {
            return copy(in, os);
        }
        finally
        {
            os.close();
        }
    }

    /**
     * Copies the whole of in to out. Returns the number of bytes.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException
    {
        return copy(in, out, -1, null);
    }

    /**
     * Copies at most length bytes (-1: all) of in to out. Returns the number of bytes.
     */
    public static long copy(InputStream in, OutputStream out, long length) throws IOException
    {
        return copy(in, out, length, null);
    }

    /**
     * As copy(in, out, length), asking ac (when given) whether to stop: an abort throws
     * AbortedException.
     */
    public static long copy(InputStream in, OutputStream out, long length, AbortCheck ac) throws IOException
    {
        if (length < 0)
        {
            length = Long.MAX_VALUE;
        }
        long checkEvery = ac == null ? Long.MAX_VALUE : ac.bytesToCopyBeforeChecking();
        long sinceCheck = 0;
        long total = 0;
        byte[] buf = allocate(length);
        try
        {
            while (total < length)
            {
                if (ac != null && sinceCheck >= checkEvery)
                {
                    if (ac.hasBeenAborted())
                    {
                        throw new AbortedException();
                    }
                    sinceCheck = 0;
                }
                int n = in.read(buf, 0, (int) Math.min(buf.length, length - total));
                if (n == -1)
                {
                    break;
                }
                out.write(buf, 0, n);
                total += n;
                sinceCheck += n;
            }
            return total;
        }
        finally
        {
            deallocate(buf);
        }
    }
}
