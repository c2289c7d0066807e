package arc.file.posix;

import arc.file.vfs.SecurityEntity;

/**
 * A user or group known by its name.
 */
public class PosixNamedSecurityEntity implements SecurityEntity {

	private String _name;

	public PosixNamedSecurityEntity(String name) {
		_name = name;
	}

	@Override
	public String toString() {
		return _name;
	}
}
