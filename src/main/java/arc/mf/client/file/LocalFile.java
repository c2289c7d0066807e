/*
 * Describes the operations a browsable file exposes to the client: identity, type, size, dates,
 * icon, and a paged listing of children delivered to a callback. A nested filter maps a type
 * string to files, directories or anything, and tests java.io.File objects against it.
 */
package arc.mf.client.file;

import java.io.File;

import javafx.scene.Node;

/**
 * Interface defining common behavior for all types of supported files (local,
 * resources, etc.)
 *
 */
public interface LocalFile
{
    public String path();
    public String name();
    public boolean isDirectory();
    public boolean isFile();
    public String description();
    public long length();
    public long lastModified();
    public boolean canWrite();
    public Node icon(int size);
    /**
     * The children in the range from start to end are passed to the handler rather than returned;
     * a null filter is allowed by the OS implementation, which treats it as ANY.
     */
    public void files(Filter filter,long start,long end,FileHandler handler);
    public void consumed();
    
    public enum Filter
    {
        FILES,
        DIRECTORIES,
        ANY;
        
        /**
         * A null type gives ANY, "directory" in any letter case gives DIRECTORIES, and every other
         * string gives FILES.
         */
        public static Filter filter(String type) {
            if ( type == null ) {
                return ANY;
            }
            if ( type.equalsIgnoreCase("directory") ) {
                return DIRECTORIES;
            }
            return FILES;
        }
        
        public boolean include(File f) {
            switch(this) {
            case FILES:
                return f.isFile();
            case DIRECTORIES:
                return f.isDirectory();
            default:
                return true;
            }
        }
    }
}
