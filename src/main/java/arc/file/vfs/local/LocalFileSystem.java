/*
 * Resolves path strings on the local disk into virtual nodes. node() reads basic attributes
 * without following links and picks a directory, regular file, symbolic link or other-file node
 * from them.
 */
package arc.file.vfs.local;

import arc.file.vfs.VirtualFileSystem;
import arc.file.vfs.VirtualNode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;

public class LocalFileSystem implements VirtualFileSystem {
    
    /**
     * Shared instance; the class keeps no state.
     */
    public static LocalFileSystem INSTANCE = new LocalFileSystem();

    @Override
    public VirtualNode node(String path) throws Throwable {
        File f = new File(path);
        Path p = f.toPath();
        // A missing path makes readAttributes throw NoSuchFileException. A link is classified as a
        // link, not by its target.
        BasicFileAttributes ba = Files.readAttributes(p, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
        if(ba.isDirectory()){
            return new LocalDirectory(p, ba);
        } 
        if(ba.isRegularFile()){
            return new LocalFile(p, VirtualNode.Type.REGULAR_FILE, ba);
        } 
        if(ba.isSymbolicLink()){
            return new LocalSymLink(p, ba);
        } 
        if(ba.isOther()){
            return new LocalFile(p, VirtualNode.Type.OTHER, ba);
        } 
        // Null is returned when none of the four attribute flags is set.
        return null;
    }

    @Override
    public boolean exists(String path) throws Throwable {
        Path pp = Paths.get(path);
        return Files.exists(pp, LinkOption.NOFOLLOW_LINKS);
    }

    @Override
    public boolean isReadable(String path) throws Throwable {
        Path pp = Paths.get(path);
        return Files.isReadable(pp);
    }
}
