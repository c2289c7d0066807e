/*
 * Models a named role as an actor that is also an access-controlled resource. Each role holds an
 * access token of type "role" under its name, and permission checks and token lookups delegate to
 * that token. Create, modify, existence checks and destroy are each sent as a message object whose
 * send() passes the outcome to the caller's handler. None of these calls changes this Role object
 * itself.
 */
package arc.mf.model.authorization;

import arc.gui.object.action.ActionMessageResponse;
import arc.mf.access.AccessControlledResource;
import arc.mf.access.AccessToken;
import arc.mf.access.Permission;
import arc.mf.client.util.ActionListener;
import arc.mf.model.authentication.Actor;
import arc.mf.model.authorization.messages.CreateRole;
import arc.mf.model.authorization.messages.DestroyRole;
import arc.mf.model.authorization.messages.ModifyRole;
import arc.mf.model.authorization.messages.RoleExists;
import arc.mf.object.CanBeDestroyed;
import arc.mf.object.ObjectMessageResponse;

public class Role extends Actor implements AccessControlledResource, CanBeDestroyed {

    /**
     * The scope of a role.
     */
    public enum Scope {
        /**
         * The numeric value, display name and description are fixed per constant; the display name
         * is the scope text sent by CreateRole and parsed back by RoleRef.
         */
        REPOSITORY(1,
                "repository",
                "The default 'repository' scope for the role"),

        FEDERATED(2,
                "federated",
                "'Federated' role may be recognised by name in other repositories");

        private int _value;
        private String _description;
        private String _displayName;


        Scope(int value, String displayName, String description) {

            _value = value;
            _displayName = displayName;
            _description = description;
        }


        public int value() {
            return _value;
        }


        public String description() {
            return _description;
        }


        public String displayName() {
            return _displayName;
        }


        /**
         * Display names in declaration order, e.g. {"repository", "federated"}.
         */
        public static String[] displayNames() {

            Scope[] scopes = Scope.values();
            String[] values = new String[scopes.length];

            for (int i = 0; i < scopes.length; i++) {
                values[i] = scopes[i].displayName();
            }
            return values;
        }


        /**
         * Case-insensitive match on display name, so "Federated" gives FEDERATED; an unknown or
         * null name gives null.
         */
        public static Scope scopeForDisplayName(String name) {

            Scope[] scopes = Scope.values();
            for (int i = 0; i < scopes.length; i++) {
                if (scopes[i].displayName().equalsIgnoreCase(name)) {
                    return scopes[i];
                }
            }

            return null;
        }
    }

    public static final String RESOURCE_TYPE = "role";
    public static final String OBJECT_TYPE = RESOURCE_TYPE;

    private String _description;
    private Scope _scope;
    private AccessToken _rt;


    public Role(String name) {
        this(name, null, null);
    }


    /**
     * Scope may be null, as with the one-argument constructor; the access token starts with a null
     * permission.
     */
    public Role(String name, String description, Scope scope) {
        super(name, RESOURCE_TYPE);
        _description = description;
        _scope = scope;
        _rt = new AccessToken(RESOURCE_TYPE, name, null);
    }


    /**
     * Read from the access token, which was built with the same name passed to the actor.
     */
    public String name() {

        return _rt.name();
    }


    public String description() {

        return _description;
    }


    public Scope scope() {

        return _scope;
    }


    @Override
    public AccessToken accessToken(Permission p) {

        return _rt.accessToken(p);
    }


    @Override
    public boolean have(Permission p) {

        return _rt.have(p);
    }


    @Override
    public String resourceName() {

        return "role " + name();
    }


    /**
     * Sends ModifyRole for this role; the updated Role reaches rh, while this object keeps its old
     * name and description.
     */
    public void modify(String name, String description, ObjectMessageResponse<Role> rh) throws Throwable {

        (new ModifyRole(this, name, description)).send(rh);
    }


    public static void exists(String roleName, ObjectMessageResponse<Boolean> responseHandler) throws Throwable {

        new RoleExists(roleName).send(responseHandler);
    }


    public static void create(String name, Scope scope, String description, ObjectMessageResponse<Role> rh)
            throws Throwable {

        new CreateRole(name, scope, description).send(rh);
    }


    /**
     * Wraps the listener in ActionMessageResponse and passes it to the destroy overload that
     * accepts it.
     */
    @Override
    public void destroy(ActionListener l) throws Throwable {
        destroy(new ActionMessageResponse(l));
    }


    /**
     * The handler receives a RoleRef carrying this role's name, description and scope.
     */
    public void destroy(ObjectMessageResponse<RoleRef> rh) throws Throwable {
        new DestroyRole(this).send(rh);
    }

    /**
     * Prints the actor name, not the "role <name>" form used by resourceName().
     */
    @Override
    public String toString(){
        return this.actorName();
    }
}
