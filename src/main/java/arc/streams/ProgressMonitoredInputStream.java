package arc.streams;

import java.io.IOException;

import arc.exception.AbortedException;
import arc.utils.ProgressMonitor;

/**
 * Tells a ProgressMonitor about every block read: begin(0, length) before the first read,
 * update(n) with the number of bytes just read and end(0) at the end of the stream. A monitor
 * that answers abort() stops the reading with an AbortedException. closeSource says whether
 * close() closes the monitored stream.
 */
public class ProgressMonitoredInputStream extends LongInputStream
{
    private ProgressMonitor _pm;
    private LongInputStream _in;
    private boolean _closeSource;
    private boolean _begun;
    private boolean _ended;

    public ProgressMonitoredInputStream(ProgressMonitor pm, LongInputStream in, boolean closeSource)
    {
        _pm = pm;
        _in = in;
        _closeSource = closeSource;
    }

    @Override
    public long length()
    {
        return _in.length();
    }

    @Override
    public int read() throws IOException
    {
        byte[] b = new byte[1];
        int n = read(b, 0, 1);
        return n <= 0 ? -1 : (b[0] & 0xff);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        if (!_begun)
        {
            _begun = true;
            _pm.begin(0, _in.length());
        }
        if (_pm.abort())
        {
            throw new AbortedException();
        }
        int n = _in.read(b, off, len);
        if (n > 0)
        {
            StreamProgress.update(_pm, n);
        }
        else if (n == -1 && !_ended)
        {
            _ended = true;
            _pm.end(0);
        }
        return n;
    }

    @Override
    public int available() throws IOException
    {
        return _in.available();
    }

    @Override
    public void close() throws IOException
    {
        if (_closeSource)
        {
            _in.close();
        }
    }
}
