/*
 * Presents a single local file, symbolic link or special entry as a virtual file node of the type
 * given at construction. POSIX attributes, owner and ACL entries are read without following links
 * and cached on first request. Basic attributes are only those supplied when the node was built.
 * Visiting hands the node straight to the visitor, since it has no children.
 */
package arc.file.vfs.local;

import arc.file.posix.POSIXFileAttributes;
import arc.file.posix.PosixAccessControlList;
import arc.file.posix.PosixAttributes;
import arc.file.posix.PosixNamedSecurityEntity;
import arc.file.vfs.SecurityEntity;
import arc.file.vfs.VirtualFile;
import arc.file.vfs.VirtualNode;
import arc.file.vfs.VirtualNodeSecurity;
import arc.file.vfs.VirtualNodeVisitor;
import arc.streams.LongInputStream;
import arc.streams.SizedInputStream;

import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.UserPrincipal;
import java.util.ArrayList;
import java.util.List;

public class LocalFile extends VirtualFile implements HasNioPath {
    /**
     * Shared empty list stored when the ACL view returns null, marking the list as loaded.
     */
    private static List<AclEntry> NO_ACLS = new ArrayList<AclEntry>(0);

    private Path _f;
    /**
     * basicAttributes() returns exactly this constructor value, which may be null.
     */
    private BasicFileAttributes _ba;
    private POSIXFileAttributes _pa;
    private SecurityEntity _owner;
    private SecurityEntity _group;
    private List<AclEntry> _acls;

    public LocalFile(Path f, VirtualNode.Type type, BasicFileAttributes ba) {
        super(type);
        _f = f;
        _ba = ba;
    }

    @Override
    public String path() throws Throwable {
        return _f.toString();
    }

    @Override
    public String name() throws Throwable {
        return _f.getFileName().toString();
    }

    @Override
    public long size() throws Throwable {
        return Files.size(_f);
    }
    
    @Override
    public LongInputStream openInputStream() throws Throwable {
        // The size is read separately from the open call and passed to SizedInputStream as the
        // stream's expected length.
        return new SizedInputStream(Files.newInputStream(_f), size());
    }

    @Override
    public boolean isReadable() throws Throwable {
        return Files.isReadable(_f);
    }

    @Override
    public VirtualNodeVisitor.Result visit(VirtualNodeVisitor v) throws Throwable {
        // A file is a single node, so the visitor's result for it is returned directly.
        return v.visitFile(this);
    }

    @Override
    public String relativize(VirtualNode p) throws Throwable {
        // A file has no descendants, so there is no relative path to report.
        return null;
    }

    @Override
    public Path nioPath() {
        return _f;
    }

    @Override
    public BasicFileAttributes basicAttributes() throws Throwable {
        return _ba;
    }

    @Override
    public String toString() {
        try {
            return path();
        } catch(Throwable t){
            return "directory: <unknown path>";
        }
    }

    @Override
    public boolean exists() throws Throwable {
        // Without following links, a dangling link still counts as existing.
        return Files.exists(_f, LinkOption.NOFOLLOW_LINKS);
    }

    @Override 
    public POSIXFileAttributes posixAttributes() throws Throwable {
        if(_pa == null){
            _pa = PosixAttributes.attributes(_f, LinkOption.NOFOLLOW_LINKS);
        }
        return _pa;
    }

    private void loadAccessControlList() throws Throwable {
        if(_acls == null){
            // Owner and ACL entries come from one view. If no view exists, _acls stays null and
            // the load is retried next time.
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
        return new VirtualNodeSecurity(_owner, null, new PosixAccessControlList(_acls));
    }

    @Override
    public FileTime lastModifiedTime() throws Throwable {
        return Files.getLastModifiedTime(_f, LinkOption.NOFOLLOW_LINKS);
    }

    @Override
    public VirtualNode parent() throws Throwable {
        Path pp = _f.getParent();
        if(pp == null){
            return null;
        }
        // The parent directory node is built without attributes and reads them lazily.
        return new LocalDirectory(pp, null);
    }
}
