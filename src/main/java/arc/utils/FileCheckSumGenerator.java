package arc.utils;

import java.io.File;
import java.io.IOException;

/**
 * The CRC32 checksum of a file's content, computed when first asked for.
 */
public class FileCheckSumGenerator
{
    private File _f;
    private Long _checkSum;

    public FileCheckSumGenerator(File f)
    {
        _f = f;
    }

    public synchronized long checkSum() throws IOException
    {
        if (_checkSum == null)
        {
            _checkSum = CheckSum.compute(_f, null);
        }
        return _checkSum;
    }
}
