/*
 * Destroys a user whose arguments are written by the User itself. The result is a UserRef
 * recreated from the User's id, domain and name, because the reply content is not used.
 */
package arc.mf.model.authentication.message;

import arc.mf.model.authentication.AuthenticationServices;
import arc.mf.model.authentication.User;
import arc.mf.model.authentication.UserRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc.Element;
import arc.xml.XmlWriter;

public class DestroyUser extends ObjectMessage<UserRef> {

    private User _user;

    public DestroyUser(User user) {
        _user = user;
    }

    @Override
    protected String idToString() {
        // Gives the domain and name joined by a colon, the same form as UserRef.qualifiedName.
        return _user.domain() + ":"+_user.name();
    }

    @Override
    protected UserRef instantiate(Element xe) throws Throwable {
        return new UserRef(_user.id(), _user.domain(), _user.name());
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
        _user.destroyServiceArgs(w);

    }

    @Override
    protected String messageServiceName() {
        return AuthenticationServices.USER_DESTROY.name();
    }

    @Override
    protected String objectTypeName() {
        return UserRef.OBJECT_TYPE;
    }

}
