/*
 * Presents a local directory as a virtual directory node and walks its subtree through visitor
 * callbacks. Attributes are cached per instance: basic attributes may be supplied at construction
 * or read on first request, and POSIX attributes, owner and ACL entries are read once and kept.
 * visit drives Files.walkFileTree and turns each callback into a LocalDirectory, LocalFile or
 * LocalSymLink. It maps the visitor's result back to a FileVisitResult and wraps visitor
 * exceptions in IOException, since FileVisitor methods may only throw that. Entries that disappear
 * during the walk are passed over silently.
 */
package arc.file.vfs.local;

import arc.exception.RecoveryException;
import arc.file.posix.POSIXFileAttributes;
import arc.file.posix.PosixAccessControlList;
import arc.file.posix.PosixAttributes;
import arc.file.posix.PosixNamedSecurityEntity;
import arc.file.vfs.SecurityEntity;
import arc.file.vfs.VirtualDirectory;
import arc.file.vfs.VirtualNode;
import arc.file.vfs.VirtualNodeSecurity;
import arc.file.vfs.VirtualNodeVisitor;
import arc.utils.StringUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.UserPrincipal;
import java.util.ArrayList;
import java.util.List;

public class LocalDirectory extends VirtualDirectory implements HasNioPath {
    /**
     * Shared empty list stored when the ACL view returns null, so a non-null _acls always means
     * the list was loaded.
     */
    private static List<AclEntry> NO_ACLS = new ArrayList<AclEntry>(0);

    private Path _f;
    /**
     * May be null when built by parent() or postVisitDirectory; basicAttributes() fills it in on
     * first use.
     */
    private BasicFileAttributes _ba;
    private POSIXFileAttributes _pa;
    private SecurityEntity _owner;
    private SecurityEntity _group;
    /**
     * Stays null if the file system offers no ACL view, so loadAccessControlList retries on each
     * call in that case.
     */
    private List<AclEntry> _acls;

    public LocalDirectory(Path f, BasicFileAttributes ba) {
        _f = f;
        _ba = ba;
    }

    @Override
    public String path() throws Throwable {
        return _f.toString();
    }

    @Override
    public String name() throws Throwable {
        // getFileName returns null for a root such as "/", so the whole path string is used as the
        // name.
        Path fn = _f.getFileName();
        return fn == null ? _f.toString() : fn.toString();
    }

    @Override
    public List<VirtualNode> contents() throws Throwable {
        return null;
    }

    @Override
    public boolean isReadable() throws Throwable {
        return Files.isReadable(_f);
    }
  
    /**
     * Picks the node kind from attrs: regular file, symbolic link, or OTHER for anything else.
     * Null attrs give an untyped LocalFile. A directory here raises IOException, which the calling
     * walk callback wraps again.
     */
    private LocalFile createFileNode(Path file, BasicFileAttributes attrs) throws Throwable {
        if(attrs == null){
            return new LocalFile(file, null, null);
        }        
        if(attrs.isRegularFile()){
            return new LocalFile(file, VirtualNode.Type.REGULAR_FILE, attrs);
        } else if(attrs.isSymbolicLink()){
            return new LocalSymLink(file, attrs);
        } else if(attrs.isDirectory()){
            throw new IOException("Did not expect to visit directory when visiting a file");
        }
        return new LocalFile(file, VirtualNode.Type.OTHER, attrs);
    }
    
    /**
     * Reached only from visitFileFailed after attributes show a directory; anything reported as a
     * file or link is rejected with IOException.
     */
    private LocalDirectory createDirectoryNode(Path file, BasicFileAttributes attrs) throws Throwable {
        if(attrs.isRegularFile()){
            throw new IOException("Did not expect to visit file when visiting a directory");
        } else if(attrs.isSymbolicLink()){
            throw new IOException("Did not expect to visit file when visiting a directory");
        } 
        return new LocalDirectory(file, attrs);
    }
    
    /**
     * Any visitor result not matched below falls back to CONTINUE.
     */
    private FileVisitResult castToFileVisitResult(VirtualNodeVisitor.Result r){
        switch(r){
        case CONTINUE:
            return FileVisitResult.CONTINUE;
        case TERMINATE:
            return FileVisitResult.TERMINATE;
        case SKIP_SUBTREE:
            return FileVisitResult.SKIP_SUBTREE;
        case SKIP_SIBLINGS:
            return FileVisitResult.SKIP_SIBLINGS;
        }
        return FileVisitResult.CONTINUE;
    }
    
    @Override
    public VirtualNodeVisitor.Result visit(final VirtualNodeVisitor v) throws Throwable {
        // walkFileTree does not follow links by default, so a symbolic link arrives at visitFile
        // with isSymbolicLink attributes and becomes a LocalSymLink.
        Files.walkFileTree(_f, new FileVisitor<Path>(){

            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                try {
                    return castToFileVisitResult(v.preVisitDirectory(new LocalDirectory(dir, attrs)));
                } catch(Throwable t){
                    // walkFileTree rethrows this IOException, so the caller of visit sees the
                    // visitor's own exception as its cause.
                    throw new IOException(t);
                }
            }

            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                try {
                    LocalFile f = createFileNode(file, attrs);
                    return castToFileVisitResult(v.visitFile(f));
                } catch(Throwable t){
                    throw new IOException(t);
                }
            }

            @Override
            public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
                try {
                    // Entries that vanished during the walk are skipped.
                    if(exc instanceof FileNotFoundException || exc instanceof NoSuchFileException){
                        return FileVisitResult.CONTINUE;
                    }
                    try {
                        // The failed entry's type is read again without following links, so the
                        // visitor gets a directory or file node of the right kind. If the entry
                        // has vanished meanwhile, the catches below continue the walk.
                        BasicFileAttributes ba = Files.readAttributes(file, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
                        if(ba.isDirectory()){
                            return castToFileVisitResult(v.visitFileFailed(createDirectoryNode(file, ba), exc));
                        }
                        return castToFileVisitResult(v.visitFileFailed(createFileNode(file, ba), exc));
                    } catch(FileNotFoundException nfe){
                        return FileVisitResult.CONTINUE;
                    } catch(NoSuchFileException nsfe){
                        return FileVisitResult.CONTINUE;
                    }  
                } catch(Throwable t){ 
                    // RecoveryException carries both the visitor's throwable and the original walk
                    // failure, so neither is lost.
                    throw new IOException(new RecoveryException(t, exc));
                }
            }

            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                try {
                    // exc is null when the directory's walk finished normally; only a vanished
                    // directory is skipped here.
                    if(exc instanceof FileNotFoundException || exc instanceof NoSuchFileException){
                        return FileVisitResult.CONTINUE;
                    }
                    // No attributes are at hand after the walk, so the node reads them lazily if
                    // the visitor asks.
                    return castToFileVisitResult(v.postVisitDirectory(new LocalDirectory(dir, null), exc));
                } catch(Throwable t){
                    throw new IOException(new RecoveryException(t, exc));
                }
            }
        });
        return VirtualNodeVisitor.Result.TERMINATE;
    }

    @Override
    public Path nioPath() {
        return _f;
    }

    @Override
    public String relativize(VirtualNode p) throws Throwable {
        if(p instanceof HasNioPath){
            HasNioPath op = (HasNioPath) p;
            // The result is the path from this directory down to p; for example /data and
            // /data/a/b give "a/b". The same path relativizes to an empty string, which becomes
            // null. Path.relativize throws IllegalArgumentException when one path is absolute and
            // the other relative.
            String rp = _f.relativize(op.nioPath()).toString();
            if(StringUtil.isEmptyOrNull(rp)){
                return null;
            }
            return rp;
        }
        return null;
    }

    @Override
    public BasicFileAttributes basicAttributes() throws Throwable {
        if(_ba == null){
            // NOFOLLOW_LINKS makes the attributes describe a link itself rather than its target.
            _ba = Files.readAttributes(_f, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
        }
        return _ba;
    }

    @Override
    public boolean exists() throws Throwable {
        // Without following links, a dangling symbolic link still counts as existing.
        return Files.exists(_f, LinkOption.NOFOLLOW_LINKS);
    }

    @Override 
    public POSIXFileAttributes posixAttributes() throws Throwable {
        if(_pa == null){
            _pa = PosixAttributes.attributes(_f, LinkOption.NOFOLLOW_LINKS);
        }
        return _pa;
    }

    /**
     * Owner and ACL entries come from the same view in one pass. The owner is set only when the
     * view reports a principal.
     */
    private void loadAccessControlList() throws Throwable {
        if(_acls == null){
            AclFileAttributeView view = Files.getFileAttributeView(_f, AclFileAttributeView.class, LinkOption.NOFOLLOW_LINKS);
            if(view != null){
                UserPrincipal owner = view.getOwner();
                if(owner != null){
                    _owner = new PosixNamedSecurityEntity(owner.getName());
                }
                _acls = view.getAcl();
                if(_acls == null){
                    _acls = NO_ACLS;
                }
            }
        }
    }
    
    @Override
    public VirtualNodeSecurity security(boolean includeInherited) throws Throwable {
        loadAccessControlList();
        // Owner and ACL list are the values cached by loadAccessControlList; either may be null
        // when the platform offers no ACL view.
        return new VirtualNodeSecurity(_owner, null, new PosixAccessControlList(_acls));
    }

    @Override
    public FileTime lastModifiedTime() throws Throwable {
        return Files.getLastModifiedTime(_f, LinkOption.NOFOLLOW_LINKS);
    }

    @Override
    public VirtualNode parent() throws Throwable {
        // A root has no parent. Otherwise the parent is built without attributes and reads them on
        // demand.
        Path pp = _f.getParent();
        if(pp == null){
            return null;
        }
        return new LocalDirectory(pp, null);
    }
}
