package arc.streams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The content of a file, with the file's length.
 */
public class LongFileInputStream extends SizedInputStream
{
    public LongFileInputStream(File f) throws IOException
    {
        super(new FileInputStream(f), f.length());
    }
}
