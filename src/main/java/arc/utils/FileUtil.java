package arc.utils;

import java.io.File;
import java.io.IOException;

public class FileUtil
{
    /**
     * Deletes the file or empty directory f. Nothing happens when it does not exist; a failure
     * to delete it throws.
     */
    public static void delete(File f) throws IOException
    {
        if (f.exists() && !f.delete())
        {
            throw new IOException("Failed to delete " + f.getAbsolutePath());
        }
    }

    /**
     * Deletes f and, for a directory, everything in it.
     */
    public static void deleteAll(File f) throws IOException
    {
        if (f.isDirectory() && !java.nio.file.Files.isSymbolicLink(f.toPath()))
        {
            for (File c : listFiles(f))
            {
                deleteAll(c);
            }
        }
        delete(f);
    }

    public static boolean exists(File f)
    {
        return f.exists();
    }

    public static long length(File f)
    {
        return f.length();
    }

    /**
     * The entries of the directory f; empty when f is not a directory or cannot be read.
     */
    public static File[] listFiles(File f)
    {
        File[] fs = f.listFiles();
        return fs == null ? new File[0] : fs;
    }

    /**
     * The text after the last '.' of name: "a.tar.gz" gives "gz". No dot (or null) gives null.
     */
    public static String extension(String name)
    {
        if (name == null)
        {
            return null;
        }
        int idx = name.lastIndexOf('.');
        return idx == -1 ? null : name.substring(idx + 1);
    }
}
