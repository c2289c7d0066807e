/*
 * Lets a virtual node expose the java.nio Path it wraps.
 */
package arc.file.vfs.local;

import java.nio.file.Path;

public interface HasNioPath {
    Path nioPath();
}
