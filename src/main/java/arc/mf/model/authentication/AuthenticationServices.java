/*
 * Holds fixed references to the server services used to manage authentication domains and users,
 * one constant per operation, all created once when the class is loaded.
 */
package arc.mf.model.authentication;

import arc.mf.model.service.ServiceRef;

/**
 * Service references for domain and user administration.
 */
public class AuthenticationServices {

    public static final ServiceRef DOMAIN_LIST = new ServiceRef("authentication.domain.list");
    public static final ServiceRef DOMAIN_EXISTS = new ServiceRef("authentication.domain.exists");
    public static final ServiceRef DOMAIN_DESTROY = new ServiceRef("authentication.domain.destroy");
    public static final ServiceRef DOMAIN_DESCRIPTION_MODIFY = new ServiceRef("authentication.domain.description.set");
    /**
     * Refers to authentication.user.describe, the same service that describes users, even though
     * the constant sits among the domain operations.
     */
    public static final ServiceRef DOMAIN_USER_DESCRIBE = new ServiceRef("authentication.user.describe");
    public static final ServiceRef USER_LIST = new ServiceRef("authentication.user.list");
    public static final ServiceRef USER_EXISTS = new ServiceRef("authentication.user.exists");
    public static final ServiceRef USER_CREATE = new ServiceRef("authentication.user.create");
    public static final ServiceRef USER_DESTROY = new ServiceRef("authentication.user.destroy");
    public static final ServiceRef USER_MODIFY = new ServiceRef("authentication.user.modify");
    public static final ServiceRef USER_RENAME = new ServiceRef("authentication.user.rename");
    public static final ServiceRef USER_RESET_PASSWORD = new ServiceRef("authentication.user.password.reset");
    /**
     * This service name has no authentication prefix: setting a password goes through
     * user.password.set, while USER_RESET_PASSWORD resets one through
     * authentication.user.password.reset.
     */
    public static final ServiceRef USER_CHANGE_PASSWORD = new ServiceRef("user.password.set");

}
