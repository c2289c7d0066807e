package arc.file.posix;

import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

/**
 * The owner, group and permissions of a node on a POSIX file system.
 */
public class POSIXFileAttributes {

	private String _owner;
	private String _group;
	private Set<PosixFilePermission> _permissions;

	public POSIXFileAttributes(String owner, String group, Set<PosixFilePermission> permissions) {
		_owner = owner;
		_group = group;
		_permissions = permissions;
	}
}
