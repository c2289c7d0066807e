/*
 * Asks whether a role with the given name exists and returns the boolean value of the reply's
 * exists element.
 */
package arc.mf.model.authorization.messages;

import arc.mf.model.authorization.AuthorizationServices;
import arc.mf.model.authorization.Role;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class RoleExists extends ObjectMessage<Boolean> {

    private String _name = null;


    public RoleExists(String name) {

        _name = name;
    }


    @Override
    protected String idToString() {

        return _name;
    }


    @Override
    protected Boolean instantiate(XmlDoc.Element xe) throws Throwable {

        // The answer is read from the reply, unlike CreateRole and DestroyRole, which build their
        // results without reading it.
        return xe.booleanValue("exists");
    }


    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {

        w.add("role", _name);
    }


    @Override
    protected String messageServiceName() {

        return AuthorizationServices.ROLE_EXISTS.name();
    }


    @Override
    protected String objectTypeName() {

        // Uses Role's lower-case type name.
        return Role.OBJECT_TYPE;
    }

}
