/*
 * Builds the role-create request from a name, an optional scope and an optional description. On
 * success it returns a Role made from those same values rather than from the reply.
 */
package arc.mf.model.authorization.messages;

import arc.mf.model.authorization.AuthorizationServices;
import arc.mf.model.authorization.Role;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class CreateRole extends ObjectMessage<Role> {

    private static Role.Scope DEFAULT_SCOPE = Role.Scope.REPOSITORY;

    private String _name;
    private Role.Scope _scope;
    private String _description;


    public CreateRole(String name, Role.Scope scope, String description) {

        _name = name;
        _scope = scope;
        _description = description;
    }


    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {

        w.add("role", _name);
        // A null scope sends "repository".
        if (_scope == null) {
            w.add("scope", DEFAULT_SCOPE.displayName());
        } else {
            w.add("scope", _scope.displayName());
        }
        // No description element is sent when it is null.
        if (_description != null) {
            w.add("description", _description);
        }
    }


    @Override
    protected String messageServiceName() {

        return AuthorizationServices.ROLE_CREATE.name();
    }


    @Override
    protected Role instantiate(XmlDoc.Element xe) throws Throwable {

        // Matches what was sent: a null scope becomes REPOSITORY here too, so the returned Role's
        // scope is never null.
        return new Role(_name, _description, _scope == null ? DEFAULT_SCOPE : _scope);
    }


    @Override
    protected String objectTypeName() {

        // Uses Role's lower-case type name, "role".
        return Role.OBJECT_TYPE;
    }


    @Override
    protected String idToString() {

        return _name;
    }

}
