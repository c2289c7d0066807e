package arc.file.posix;

import java.nio.file.attribute.AclEntry;
import java.util.List;

/**
 * The access control entries of a node (none when the list given is null).
 */
public class PosixAccessControlList {

	private List<AclEntry> _entries;

	public PosixAccessControlList(List<AclEntry> entries) {
		_entries = entries == null ? List.of() : entries;
	}
}
