package arc.mf.access;

/**
 * A resource whose permissions for the current user are held in access tokens.
 */
public interface AccessControlledResource {

    AccessToken accessToken(Permission p);

    boolean have(Permission p);

    String resourceName();

}
