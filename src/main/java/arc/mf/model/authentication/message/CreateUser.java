/*
 * Creates a user: the User writes its own arguments together with the password, generate-password
 * and notify choices. The reply's id value is combined with the User's domain and name into a new
 * UserRef.
 */
package arc.mf.model.authentication.message;

import arc.mf.model.authentication.AuthenticationServices;
import arc.mf.model.authentication.User;
import arc.mf.model.authentication.UserRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc.Element;
import arc.xml.XmlWriter;

public class CreateUser extends ObjectMessage<UserRef> {

    private User _user;
    private String _pass;
    private boolean _genPass;
    private boolean _notify;

    public CreateUser(User user, String pass, boolean genPass, boolean notify) {
        _user = user;
        _pass = pass;
        _genPass = genPass;
        _notify = notify;

    }

    @Override
    protected String idToString() {
        return _user.domain() + ":" + _user.name();
    }

    @Override
    protected UserRef instantiate(Element xe) throws Throwable {
        // Only the id is read from the reply, as an int; domain and name come from the User passed
        // in.
        return new UserRef(xe.intValue("id"), _user.domain(), _user.name());
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
        // The pass, genPass and notify values go through unchanged; how they are written is
        // decided inside User.createServiceArgs.
        _user.createServiceArgs(w, _pass, _genPass, _notify);

    }

    @Override
    protected String messageServiceName() {
        return AuthenticationServices.USER_CREATE.name();
    }

    @Override
    protected String objectTypeName() {
        return "Domain";
    }

}
