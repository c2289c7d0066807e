/*
 * Models a server user account as an actor named "domain:user". It is built either from a server
 * description or from field values for a user that does not yet exist on the server. It writes the
 * service arguments for creating and destroying the user, resetting the password and listing
 * roles, and sends the matching messages. Results arrive through ObjectMessageResponse callbacks,
 * and Future wrappers are offered for password reset and role listing. Access checks use one
 * administer token taken from the server description.
 */
package arc.mf.model.authentication;

import arc.gui.object.action.ActionMessageResponse;
import arc.mf.access.AccessControlledResource;
import arc.mf.access.AccessToken;
import arc.mf.access.LocalAccessToken;
import arc.mf.access.Permission;
import arc.mf.client.future.Future;
import arc.mf.client.util.ActionListener;
import arc.mf.model.authentication.message.CreateUser;
import arc.mf.model.authentication.message.DestroyUser;
import arc.mf.model.authentication.message.ListUserRoles;
import arc.mf.model.authentication.message.ModifyUser;
import arc.mf.model.authentication.message.RenameUser;
import arc.mf.model.authentication.message.ResetUserPassword;
import arc.mf.model.authorization.Role;
import arc.mf.object.CanBeDestroyed;
import arc.mf.object.ObjectMessageResponse;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.Collection;

public class User extends Actor implements AccessControlledResource, CanBeDestroyed {

    public static final String RESOURCE_TYPE = "user";

    /**
     * The id is -1 for users built from field values, which have no server identity yet.
     */
    private long _id;
    private String _domain;
    private String _user;
    private boolean _internal;
    private boolean _root;
    /**
     * Holds the raw asset/meta element, and is null for users not read from the server.
     */
    private XmlDoc.Element _meta;

    private String _personName;
    private String _firstName;
    private String _lastName;
    private String _email;
    private String _otherEmail;
    private String _title;
    private String _organisation;
    private String _address;

    /**
     * Answers whether the caller may administer this user, and is null for users built from field
     * values.
     */
    private AccessToken _administer;

    public User(XmlDoc.Element xe) throws Throwable {

        // The actor name joins domain and user with a colon, the same form qualifiedName builds,
        // so domain "ldap1" and user "jo" give "ldap1:jo".
        super((xe.value("@domain") + ":" + xe.value("@user")), RESOURCE_TYPE);

        _id = xe.longValue("@id");
        _domain = xe.value("@domain");
        _user = xe.value("@user");
        _internal = xe.booleanValue("@internal", false);
        // The root flag is read from a child element, unlike internal, which is an attribute.
        _root = xe.booleanValue("root", false);
        _meta = xe.element("asset/meta");
        _personName = xe.value("name");
        _email = xe.value("e-mail");

        // The detailed personal fields come from the mf-user document in the asset metadata, while
        // the person name and e-mail come from top-level elements.
        _firstName = xe.value("asset/meta/mf-user/name[@type='first']");
        _lastName = xe.value("asset/meta/mf-user/name[@type='last']");
        _otherEmail = xe.value("asset/meta/mf-user/email");
        _title = xe.value("asset/meta/mf-user/title");
        _organisation = xe.value("asset/meta/mf-user/organisation");
        _address = xe.value("asset/meta/mf-user/address");

        // The token records the server's access/administer value at the time the description was
        // read.
        _administer = new LocalAccessToken(RESOURCE_TYPE, qualifiedName(_domain, _user), Permission.ADMINISTER, xe.booleanValue("access/administer"));

    }

    public User(String domain, String name, String title, String firstName, String lastName, String email, String otherEmail, String organisation,
            String address) {

        super((domain + ":" + name), RESOURCE_TYPE);

        _domain = domain;
        _user = name;

        _title = title;
        _firstName = firstName;
        _lastName = lastName;
        _email = email;
        _otherEmail = otherEmail;
        _organisation = organisation;
        _address = address;
        _meta = null;

        // Users built here are marked internal and have no id and no administer token, since they
        // have not yet been sent to the server.
        _internal = true;
        _id = -1;

        _administer = null;

    }

    public long id() {
        return _id;
    }

    public String domain() {
        return _domain;
    }

    public String name() {
        return _user;
    }

    public boolean internal() {
        return _internal;
    }

    public boolean haveRootPermissions() {
        return _root;
    }

    public String personName() {
        return _personName;
    }

    public String firstName() {
        return _firstName;
    }

    public String lastName() {
        return _lastName;
    }

    public String email() {
        return _email;
    }

    public String otherEmail() {
        return _otherEmail;
    }

    public String title() {
        return _title;
    }

    public String organisation() {
        return _organisation;
    }

    public String address() {
        return _address;
    }

    public XmlDoc.Element metadata() {
        return _meta;
    }

    public AccessToken administerToken() {
        return _administer;
    }

    private static String qualifiedName(String domain, String user) {
        return domain + ":" + user;
    }

    /**
     * Adapts a generic action listener to the message-response form of destroy.
     */
    @Override
    public void destroy(ActionListener l) throws Throwable {
        destroy(new ActionMessageResponse(l));
    }

    public void destroy(ObjectMessageResponse<UserRef> rh) throws Throwable {
        (new DestroyUser(this)).send(rh);
    }

    @Override
    public String resourceName() {
        return RESOURCE_TYPE;
    }

    /**
     * Only ADMINISTER maps to a token; null or any other permission gives null.
     */
    @Override
    public AccessToken accessToken(Permission p) {

        if (p == null) {
            return null;
        }

        if (p.equals(Permission.ADMINISTER)) {
            return _administer;
        }

        return null;
    }

    /**
     * have relies on accessToken, so ADMINISTER is the only permission it can answer.
     */
    @Override
    public boolean have(Permission p) {

        AccessToken t = accessToken(p);
        assert t != null : "Permission not supported: " + p;

        return t.haveAccess();
    }

    /**
     * Destroy and password reset identify the user by domain and user name only.
     */
    public void destroyServiceArgs(XmlWriter w) throws Throwable {
        identityServiceArgs(w);
    }

    public void resetPasswordServiceArgs(XmlWriter w) throws Throwable {
        identityServiceArgs(w);
    }

    /**
     * Role listing names the user as an actor, using the qualified "domain:user" name and the type
     * "user".
     */
    public void listUserRolesServiceArgs(XmlWriter w) throws Throwable {

        w.add("name", actorName());
        w.add("type", RESOURCE_TYPE);

    }

    private void identityServiceArgs(XmlWriter w) throws Throwable {
        w.add("domain", domain());
        w.add("user", name());

    }

    public void create(String pass, boolean genPass, boolean notify, ObjectMessageResponse<UserRef> rh) throws Throwable {
        (new CreateUser(this, pass, genPass, notify)).send(rh);
    }

    /**
     * Writes the identity first, then an explicit password if one is given and generate-password
     * only when requested. notify is written only alongside an e-mail, so a notify request for a
     * user without an e-mail is dropped.
     */
    public void createServiceArgs(XmlWriter w, String password, boolean genPass, boolean notify) throws Throwable {
        identityServiceArgs(w);

        if (password != null) {
            w.add("password", password);
        }
        if (genPass) {
            w.add("generate-password", true);
        }
        if (_email != null) {
            w.add("email", _email);
            if (notify) {
                w.add("notify", true);
            }
        }

        // The mf-user metadata is written only when at least one personal field is set, and each
        // field inside it only when non-null.
        if ((_firstName != null) || (_lastName != null) || (_organisation != null) || (_address != null) || (_email != null) || (_title != null)) {

            w.push("meta");
            w.push("mf-user");

            if (_firstName != null) {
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

            // The two pops close mf-user and then meta, the reverse of the pushes.
            w.pop();
            w.pop();

        }
    }

    /**
     * Changes are sent through a ModifyUser message, and this object's own fields are not updated
     * here.
     */
    public void modify(String title, String firstName, String lastName, String email, String organisation, String address,
            ObjectMessageResponse<UserRef> rh) throws Throwable {
        (new ModifyUser(this, title, firstName, lastName, email, organisation, address)).send(rh);
    }

    /**
     * Sends a RenameUser message with the new name; this object keeps its old name.
     */
    public void rename(String newName, ObjectMessageResponse<UserRef> rh) throws Throwable {
        (new RenameUser(this, newName)).send(rh);
    }

    /**
     * Wraps the callback form of resetPassword, so the future completes with a null result once
     * the server responds.
     */
    public Future<Void> resetPassword() {

        return new Future<Void>() {

            @Override
            protected void doFutureWork() throws Throwable {

                ObjectMessageResponse<UserRef> h = new ObjectMessageResponse<UserRef>() {

                    @Override
                    public void responded(UserRef r) {
                        setResult(null);
                    }

                };

                resetPassword(h);
            }
        };
    }

    public void resetPassword(ObjectMessageResponse<UserRef> rh) throws Throwable {
        (new ResetUserPassword(this)).send(rh);
    }

    /**
     * Wraps the callback form of listRoles, so the future completes with the role collection the
     * server delivers.
     */
    public Future<Collection<Role>> listRoles() {

        return new Future<Collection<Role>>() {

            @Override
            protected void doFutureWork() throws Throwable {

                ObjectMessageResponse<Collection<Role>> rh = new ObjectMessageResponse<Collection<Role>>() {

                    @Override
                    public void responded(Collection<Role> r) {

                        setResult(r);
                    }
                };

                listRoles(rh);

            }

        };

    }

    public void listRoles(ObjectMessageResponse<Collection<Role>> rh) throws Throwable {
        (new ListUserRoles(this)).send(rh);
    }

}
