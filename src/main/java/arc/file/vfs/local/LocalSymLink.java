/*
 * Represents a local symbolic link as a file node of type SYMLINK. Its target is read from the
 * link on each call, not cached, and returned as stored, possibly relative.
 */
package arc.file.vfs.local;

import arc.file.vfs.VirtualNode;
import arc.file.vfs.VirtualSymLink;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

public class LocalSymLink extends LocalFile implements VirtualSymLink {
    public LocalSymLink(Path f, BasicFileAttributes ba) {
        super(f, VirtualNode.Type.SYMLINK, ba);
    }

    @Override
    public String symLinkTarget() throws Throwable {
        return Files.readSymbolicLink(nioPath()).toString();
    }
}
