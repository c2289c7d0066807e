package arc.mf.object.persistent;

/**
 * Collects problems met while restoring persistent objects, instead of failing.
 */
public interface PersistentErrorLog {

    void report(String error);

}
