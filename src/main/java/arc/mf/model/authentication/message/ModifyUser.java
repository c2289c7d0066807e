/*
 * Updates a user's email and personal details, using domain and user name to identify the user.
 * Email is a top-level argument. First and last name, organisation, address and title go inside an
 * mf-user element nested under a meta element with action replace. Each optional value is written
 * only when it is not null, and the returned UserRef is rebuilt from the User's id, domain and
 * name.
 */
package arc.mf.model.authentication.message;

import arc.mf.model.authentication.AuthenticationServices;
import arc.mf.model.authentication.User;
import arc.mf.model.authentication.UserRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc.Element;
import arc.xml.XmlWriter;

public class ModifyUser extends ObjectMessage<UserRef> {

    private User _user;
    private String _title;
    private String _firstName;
    private String _lastName;
    private String _email;
    private String _organisation;
    private String _address;

    public ModifyUser(User user, String title, String firstName, String lastName, String email,
            String organisation, String address) {
        _user = user;
        _title = title;
        _firstName = firstName;
        _lastName = lastName;
        _email = email;
        _organisation = organisation;
        _address = address;
    }

    @Override
    protected String idToString() {
        return _user.domain() + ":" + _user.name();
    }

    @Override
    protected UserRef instantiate(Element xe) throws Throwable {
        return new UserRef(_user.id(), _user.domain(), _user.name());
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {

        w.add("domain", _user.domain());
        w.add("user", _user.name());
        if (_email != null) {
            w.add("email", _email);
        }

        // Opens meta with attribute action="replace" and then mf-user inside it, so the name,
        // organisation, address and title values below are children of mf-user.
        w.push("meta", new String[] { "action", "replace" });
        w.push("mf-user");
        if (_firstName != null) {
            // Both names share the name tag and are told apart by a type attribute of first or
            // last.
            w.add("name", new String[] { "type", "first" }, _firstName);
        }
        if (_lastName != null) {
            w.add("name", new String[] { "type", "last" }, _lastName);
        }
        if (_organisation != null) {
            w.add("organisation", _organisation);
        }
        if (_address != null) {
            w.add("address", _address);
        }

        if (_title != null) {
            w.add("title", _title);
        }
        // Closes the mf-user element.
        w.pop();
    }

    @Override
    protected String messageServiceName() {
        return AuthenticationServices.USER_MODIFY.name();
    }

    @Override
    protected String objectTypeName() {
        return UserRef.OBJECT_TYPE;
    }

}
