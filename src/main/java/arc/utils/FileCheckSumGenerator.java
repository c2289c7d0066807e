package arc.utils;

import java.io.File;

/**
 * The file whose content checksum goes with an item's attributes.
 */
public class FileCheckSumGenerator
{
    private File _f;

    public FileCheckSumGenerator(File f)
    {
        _f = f;
    }
}
