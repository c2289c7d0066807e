/*
 * Resets a user's password, with the User writing its own reset arguments. The result is a UserRef
 * recreated from the User's id, domain and name because the reply is not read, and the message is
 * identified as domain:name.
 */
package arc.mf.model.authentication.message;

import arc.mf.model.authentication.AuthenticationServices;
import arc.mf.model.authentication.User;
import arc.mf.model.authentication.UserRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc.Element;
import arc.xml.XmlWriter;

public class ResetUserPassword extends ObjectMessage<UserRef> {

    private User _user;

    public ResetUserPassword(User u) {
        _user = u;
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
        _user.resetPasswordServiceArgs(w);
    }

    @Override
    protected String messageServiceName() {
        return AuthenticationServices.USER_RESET_PASSWORD.name();
    }

    @Override
    protected UserRef instantiate(Element xe) throws Throwable {
        return new UserRef(_user.id(), _user.domain(), _user.name());
    }

    @Override
    protected String objectTypeName() {
        return UserRef.OBJECT_TYPE;
    }

    @Override
    protected String idToString() {
        return _user.domain()+":"+_user.name();
    }

}
