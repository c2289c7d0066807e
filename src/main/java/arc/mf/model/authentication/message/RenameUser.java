/*
 * Renames a user within its domain by sending the domain, the old name and the new name. The
 * returned UserRef keeps the User's id and domain but carries the new name, while idToString still
 * reports the old qualified name.
 */
package arc.mf.model.authentication.message;

import arc.mf.model.authentication.AuthenticationServices;
import arc.mf.model.authentication.User;
import arc.mf.model.authentication.UserRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc.Element;
import arc.xml.XmlWriter;

public class RenameUser extends ObjectMessage<UserRef> {

    private User _user;
    private String _newName;

    public RenameUser(User user, String newName) {
        _user = user;
        _newName = newName;
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
        w.add("domain", _user.domain());
        // The current name held by the User becomes the old-name argument.
        w.add("old-name", _user.name());
        w.add("new-name", _newName);
    }

    @Override
    protected String messageServiceName() {
        return AuthenticationServices.USER_RENAME.name();
    }

    @Override
    protected UserRef instantiate(Element xe) throws Throwable {
        // Domain and id are taken from the User given to the constructor; the name is _newName.
        return new UserRef(_user.id(), _user.domain(), _newName);
    }

    @Override
    protected String objectTypeName() {
        return UserRef.OBJECT_TYPE;
    }

    @Override
    protected String idToString() {
        // Identifies the message by the name before the rename.
        return _user.domain() + ":" + _user.name();
    }

}
