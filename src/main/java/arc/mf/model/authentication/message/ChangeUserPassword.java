/*
 * Asks the server to change a user's password, sending domain, user and new password, plus the old
 * password only when one was given. The service name comes from the authentication services
 * enumeration, and any successful reply is reported as true without reading it.
 */
package arc.mf.model.authentication.message;

import arc.mf.model.authentication.AuthenticationServices;
import arc.mf.model.authentication.UserRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc.Element;
import arc.xml.XmlWriter;

public class ChangeUserPassword extends ObjectMessage<Boolean> {

    private UserRef _ur;
    private String _oldPassword;
    private String _newPassword;

    public ChangeUserPassword(UserRef ur, String oldPassword, String newPassword) {

        _ur = ur;
        _oldPassword = oldPassword;
        _newPassword = newPassword;
    }

    @Override
    protected String idToString() {

        return _ur.qualifiedName();
    }

    @Override
    protected Boolean instantiate(Element xe) throws Throwable {
        // The reply content is not examined; reaching here always yields true.
        return true;
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {

        w.add("domain", _ur.domain());
        w.add("user", _ur.name());
        w.add("password", _newPassword);
        // A null old password leaves the old-password argument out entirely.
        if (_oldPassword != null) {
            w.add("old-password", _oldPassword);
        }

    }

    @Override
    protected String messageServiceName() {
        return AuthenticationServices.USER_CHANGE_PASSWORD.name();
    }

    @Override
    protected String objectTypeName() {
        return UserRef.OBJECT_TYPE;
    }

}
