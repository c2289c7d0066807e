/*
 * Lists a user's roles through the authorization actor describe service, with the User writing the
 * arguments. Each role element under actor in the reply becomes a Role built from that element's
 * text. Both the object type name and the identifier are null for this message.
 */
package arc.mf.model.authentication.message;

import arc.mf.model.authentication.User;
import arc.mf.model.authorization.AuthorizationServices;
import arc.mf.model.authorization.Role;
import arc.mf.object.ObjectMessage;
import arc.utils.Transformer;
import arc.xml.XmlDoc.Element;
import arc.xml.XmlWriter;

import java.util.Collection;

public class ListUserRoles extends ObjectMessage<Collection<Role>> {
    
    private User _user;
    
    public ListUserRoles(User u) { 
        _user = u;
    }


    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
       _user.listUserRolesServiceArgs(w);

    }

    @Override
    protected String messageServiceName() {
        return AuthorizationServices.ACTOR_DESCRIBE.name();
    }

    @Override
    protected Collection<Role> instantiate(Element xe) throws Throwable {
        // The transformer runs once per actor/role element, so a reply with two role elements
        // yields a collection of two Roles.
        return xe.elements("actor/role", new Transformer<Element, Role>() {

            @Override
            public Role transform(Element xe) throws Throwable {                
                return new Role(xe.value());
            }
        });
    }

    @Override
    protected String objectTypeName() {
        return null;
    }

    @Override
    protected String idToString() {
        return null;
    }

}
