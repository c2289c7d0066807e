/*
 * Wraps a stream with a byte budget: _remaining starts at length, or Long.MAX_VALUE for a negative
 * length. Each read subtracts what it got and returns -1 once the budget reaches zero.
 */
package arc.streams;

import java.io.IOException;
import java.io.InputStream;

/**
 * Gives at most length bytes of another stream. With length -1 the whole stream is given.
 * Closing this closes the other stream.
 */
public class SizedInputStream extends LongInputStream
{
    private InputStream _in;
    private long _length;
    private long _remaining;

    public SizedInputStream(InputStream in, long length)
    {
        _in = in;
        _length = length;
        _remaining = length < 0 ? Long.MAX_VALUE : length;
    }

    @Override
    public long length()
    {
        return _length;
    }

    @Override
    public int read() throws IOException
    {
        if (_remaining <= 0)
        {
            return -1;
        }
        int b = _in.read();
        if (b != -1)
        {
            _remaining--;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        // A zero-length read returns 0 even when the budget is spent, as InputStream requires.
        if (len == 0)
        {
            return 0;
        }
        if (_remaining <= 0)
        {
            return -1;
        }
        // Caps the request at the budget: len 8192 with 100 remaining asks for 100. The minimum
        // never exceeds len, so it fits an int.
        int n = _in.read(b, off, (int) Math.min(len, _remaining));
        if (n > 0)
        {
            _remaining -= n;
        }
        return n;
    }

    @Override
    public int available() throws IOException
    {
        return (int) Math.min(_in.available(), _remaining);
    }

    @Override
    public void close() throws IOException
    {
        _in.close();
    }
}
