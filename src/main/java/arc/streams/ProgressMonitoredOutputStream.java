package arc.streams;

import java.io.IOException;
import java.io.OutputStream;

import arc.exception.AbortedException;
import arc.utils.ProgressMonitor;

/**
 * Tells a ProgressMonitor about every block written: begin(0, length) before the first write
 * (length -1 when unknown) and update(n) with the number of bytes just written. A monitor that
 * answers abort() stops the writing with an AbortedException. closeTarget says whether close()
 * closes the monitored stream.
 */
public class ProgressMonitoredOutputStream extends OutputStream
{
    private ProgressMonitor _pm;
    private OutputStream _out;
    private long _length;
    private boolean _closeTarget;
    private boolean _begun;

    public ProgressMonitoredOutputStream(ProgressMonitor pm, OutputStream out, long length, boolean closeTarget)
    {
        _pm = pm;
        _out = out;
        _length = length;
        _closeTarget = closeTarget;
    }

    @Override
    public void write(int b) throws IOException
    {
        write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        if (!_begun)
        {
            _begun = true;
            _pm.begin(0, _length);
        }
        if (_pm.abort())
        {
            throw new AbortedException();
        }
        _out.write(b, off, len);
        if (len > 0)
        {
            StreamProgress.update(_pm, len);
        }
    }

    @Override
    public void flush() throws IOException
    {
        _out.flush();
    }

    @Override
    public void close() throws IOException
    {
        _pm.end(0);
        if (_closeTarget)
        {
            _out.close();
        }
        else
        {
            _out.flush();
        }
    }
}
