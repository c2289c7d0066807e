package arc.file.vfs;

/**
 * A user or group that owns or is granted access to a node.
 */
public interface SecurityEntity {
}
