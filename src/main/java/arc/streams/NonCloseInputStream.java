package arc.streams;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Passes reads on to another stream, but close() leaves that stream open.
 */
public class NonCloseInputStream extends FilterInputStream
{
    public NonCloseInputStream(InputStream in)
    {
        super(in);
    }

    @Override
    public void close()
    {
    }
}
