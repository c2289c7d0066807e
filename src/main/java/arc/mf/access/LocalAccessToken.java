package arc.mf.access;

/**
 * A token whose answer is known locally (e.g. from the access element of a described object), so
 * it is loaded from the start.
 */
public class LocalAccessToken extends AccessToken {

    public LocalAccessToken(String type, String name, Permission permission, boolean have) {
        super(type, name, permission);
        setHaveAccess(have);
    }

}
