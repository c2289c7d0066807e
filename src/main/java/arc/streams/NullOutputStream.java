/*
 * Both write methods ignore their arguments, so any bytes given vanish without error.
 */
package arc.streams;

import java.io.OutputStream;

/**
 * Discards everything written to it.
 */
public class NullOutputStream extends OutputStream
{
    @Override
    public void write(int b)
    {
    }

    @Override
    public void write(byte[] b, int off, int len)
    {
    }
}
