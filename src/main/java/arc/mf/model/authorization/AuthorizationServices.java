/*
 * Holds fixed references to server services for managing roles and for granting, revoking and
 * describing the rights of actors. The role services share the authorization.role prefix, while
 * the actor services use the actor prefix.
 */
package arc.mf.model.authorization;

import arc.mf.model.service.ServiceRef;

/**
 * Service references for roles and grants.
 */
public class AuthorizationServices {

    public static final ServiceRef ROLE_CREATE = new ServiceRef("authorization.role.create");
    public static final ServiceRef ROLE_DESTROY = new ServiceRef("authorization.role.destroy");
    public static final ServiceRef ROLE_EXISTS = new ServiceRef("authorization.role.exists");
    public static final ServiceRef ROLE_MODIFY = new ServiceRef("authorization.role.modify");
    public static final ServiceRef ROLE_DESCRIBE = new ServiceRef("authorization.role.describe");
    public static final ServiceRef ACTOR_GRANT = new ServiceRef("actor.grant");
    public static final ServiceRef ACTOR_REVOKE = new ServiceRef("actor.revoke");
    public static final ServiceRef ACTOR_DESCRIBE = new ServiceRef("actor.describe");

}
