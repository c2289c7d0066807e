package arc.file.vfs;

import arc.file.posix.PosixAccessControlList;

/**
 * Who owns a node and who may do what with it. Any part may be null when not known.
 */
public class VirtualNodeSecurity {

	private SecurityEntity _owner;
	private SecurityEntity _group;
	private PosixAccessControlList _acl;

	public VirtualNodeSecurity(SecurityEntity owner, SecurityEntity group, PosixAccessControlList acl) {
		_owner = owner;
		_group = group;
		_acl = acl;
	}
}
