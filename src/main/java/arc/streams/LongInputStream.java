package arc.streams;

import java.io.InputStream;

/**
 * An input stream that knows the number of bytes it holds (a long), or -1 when that is unknown.
 */
public abstract class LongInputStream extends InputStream
{
    public abstract long length();
}
