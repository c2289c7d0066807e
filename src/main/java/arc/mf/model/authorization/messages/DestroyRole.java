/*
 * Asks the server to destroy one role by name. On success it hands back a RoleRef built from the
 * role's own name, description and scope, because the reply is not read.
 */
package arc.mf.model.authorization.messages;

import arc.mf.model.authorization.AuthorizationServices;
import arc.mf.model.authorization.Role;
import arc.mf.model.authorization.RoleRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class DestroyRole extends ObjectMessage<RoleRef> {

    private Role _role;


    public DestroyRole(Role role) {

        _role = role;
    }


    @Override
    protected String idToString() {

        return _role.name();
    }


    @Override
    protected RoleRef instantiate(XmlDoc.Element xe) throws Throwable {

        return new RoleRef(_role.name(), _role.description(), _role.scope());
    }


    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {

        w.add("role", _role.name());
    }


    @Override
    protected String messageServiceName() {

        return AuthorizationServices.ROLE_DESTROY.name();
    }


    @Override
    protected String objectTypeName() {

        // The capitalised RoleRef type name, not Role's lower-case one.
        return RoleRef.OBJECT_TYPE;
    }
}
