/*
 * Refers to a role by name, scope and description while holding a ready-built Role. Resolving
 * never contacts the server: resolve() hands the stored Role straight to the handler, and
 * resolved() is always true. The describe-service name, its arguments and instantiate() set out
 * how a role is read from a role description element. create() builds a reference from such an
 * element.
 */
package arc.mf.model.authorization;

import arc.mf.model.authorization.messages.RoleExists;
import arc.mf.object.ObjectMessageResponse;
import arc.mf.object.ObjectRef;
import arc.mf.object.ObjectResolveHandler;
import arc.mf.object.ObjectResolveRequest;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

public class RoleRef extends ObjectRef<Role> {

    public static final String ACTOR_TYPE = "role";
    /**
     * Capitalised, unlike ACTOR_TYPE; used as the referent type name and by DestroyRole.
     */
    public static final String OBJECT_TYPE = "Role";

    private String _name;
    private Role.Scope _scope;
    private String _description;
    private Role _role;


    public RoleRef(String name, String description, Role.Scope scope) {

        _name = name;
        _scope = scope;
        _description = description;
        _role = new Role(_name, _description, _scope);
    }


    public String name() {

        return _name;
    }


    public String description() {

        return _description;
    }


    public Role.Scope scope() {

        return _scope;
    }


    /**
     * An overload, not an override of Object.equals: it compares name and scope only and ignores
     * description.
     */
    public boolean equals(RoleRef anotherRef) {

        return _name.equals(anotherRef.name()) && _scope.equals(anotherRef.scope());
    }


    @Override
    protected Role instantiate(XmlDoc.Element xe) throws Throwable {

        XmlDoc.Element re = xe.element("role");
        String name = re.value("name");
        String description = re.value("description");
        // Scope comes from the @scope attribute; an unrecognised value leaves it null.
        Role.Scope scope = Role.Scope.scopeForDisplayName(re.value("@scope"));
        return new Role(name, description, scope);
    }


    @Override
    protected void resolveServiceArgs(XmlStringWriter w) throws Throwable {
        w.add("role", _name);
    }


    @Override
    protected String resolveServiceName() {

        return AuthorizationServices.ROLE_DESCRIBE.name();
    }


    @Override
    public String idToString() {

        return name();
    }


    @Override
    public String referentTypeName() {

        return OBJECT_TYPE;
    }


    /**
     * A null element gives null; otherwise name and description are read as child values of the
     * element itself, not of a nested role element as in instantiate().
     */
    public static RoleRef create(XmlDoc.Element xe) throws Throwable {

        if (xe == null) {
            return null;
        }
        String name = xe.value("name");
        String description = xe.value("description");
        Role.Scope scope = Role.Scope.scopeForDisplayName(xe.value("@scope"));
        RoleRef ref = new RoleRef(name, description, scope);
        return ref;
    }

    public String toString(){
        return idToString();
    }

    /*
     * Other methods
     */
    public static void exists(String name, ObjectMessageResponse<Boolean> responseHandler) throws Throwable {
        new RoleExists(name).send(responseHandler);
    }


    /**
     * Delivers the prebuilt Role at once and returns no request object.
     */
    protected ObjectResolveRequest<Role> resolve(boolean lock, ObjectResolveHandler<Role> rh) throws Throwable {

        rh.resolved(_role);
        return null;
    }


    @Override
    public boolean resolved() {

        return true;
    }


    @Override
    public Role referent() {

        return _role;
    }


}
