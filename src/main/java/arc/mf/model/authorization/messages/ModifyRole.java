/*
 * Changes a role's name and description. The request identifies the role by its current name, and
 * the result is a new Role with the requested name, the requested description and the old scope,
 * built without reading the reply.
 */
package arc.mf.model.authorization.messages;

import arc.mf.model.authorization.AuthorizationServices;
import arc.mf.model.authorization.Role;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class ModifyRole extends ObjectMessage<Role> {

    private Role _role;
    private String _newName;
    private String _newDescription;


    public ModifyRole(Role role, String name, String description) {

        _role = role;
        _newName = name;
        _newDescription = description;
    }


    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {

        w.add("role", _role.name());
        // A name element is sent only on a rename; e.g. keeping "admin" as "admin" sends just the
        // role element.
        if (!_role.name().equals(_newName)) {
            w.add("name", _newName);
        }
        // A null description adds no description element to the request.
        if (_newDescription != null) {
            w.add("description", _newDescription);
        }
    }


    @Override
    protected String messageServiceName() {

        return AuthorizationServices.ROLE_MODIFY.name();
    }


    @Override
    protected Role instantiate(XmlDoc.Element xe) throws Throwable {

        return new Role(_newName, _newDescription, _role.scope());
    }


    @Override
    protected String objectTypeName() {

        return Role.OBJECT_TYPE;
    }


    @Override
    protected String idToString() {

        // Identified by the requested name, not the role's current one.
        return _newName;
    }

}
