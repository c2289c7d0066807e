/*
 * Names one user by domain and user name, with an optional numeric id (-1 when not known), person
 * name and email, and resolves it into a full User through the base reference class. Resolution
 * calls the user.describe service with domain and user arguments and builds the User from the user
 * element of the reply. Qualified names join the domain reference's string form and the user name
 * with a colon, and the static helpers split such names at the first colon. Other methods build
 * password-change, existence and name-suggestion messages and send them with the caller's response
 * handler.
 */
package arc.mf.model.authentication;

import arc.mf.model.authentication.message.ChangeUserPassword;
import arc.mf.model.authentication.message.UserExists;
import arc.mf.object.ObjectMessageResponse;
import arc.mf.object.ObjectRef;
import arc.utils.StringUtil;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

public class UserRef extends ObjectRef<User> {

    public static final String ACTOR_TYPE = "user";
    public static final String OBJECT_TYPE = "User";

    private long _id;
    private DomainRef _domain;
    private String _user;
    private String _personName;
    private String _email;

    /**
     * Splits at the first colon, so "a:b:c" gives domain "a" and user "b:c"; with no colon both
     * parts come back null and are passed on as null, and a null argument throws
     * NullPointerException from indexOf.
     */
    public UserRef(String qualifiedName) {
        this(domainName(qualifiedName), userName(qualifiedName));
    }

    public UserRef(String domain, String user) {
        this(-1, domain, user);
    }

    public UserRef(DomainRef domain, String user) {
        this(-1, domain, user);
    }

    public UserRef(long id, String domain, String user) {
        this(id, new DomainRef(domain), user);
    }

    public UserRef(long id, DomainRef domain, String user) {
        _id = id;
        _domain = domain;
        _user = user;
    }

    /**
     * The id comes from the id attribute, defaulting to -1 when absent, while domain and user come
     * from child elements; the name and email children then fill the person name and email.
     */
    public UserRef(XmlDoc.Element xe) throws Throwable {
        this(xe.longValue("@id", -1), xe.value("domain"), xe.value("user"));
        _personName = xe.value("name");
        _email = xe.value("email");
    }

    public long id() {
        return _id;
    }

    public DomainRef domain() {
        return _domain;
    }

    public String name() {
        return _user;
    }

    /**
     * Shared by idToString, toString and actorName, so all three give the same text.
     */
    public String qualifiedName() {
        return domain() + ":" + name();
    }

    /**
     * With a person name P set, the result is the qualified name followed by " [P]"; without one
     * it is just the qualified name.
     */
    public String qualifiedPersonName() {
        String qn = qualifiedName();
        if (_personName == null) {
            return qn;
        }
        else {
            return qn + " [" + _personName + "]";
        }
    }

    public String personName() {
        return _personName;
    }

    public String email() {
        return _email;
    }

    public void setPersonName(String personName) {
        _personName = personName;
    }

    public void setEmail(String email) {
        _email = email;
    }

    /**
     * This overloads rather than overrides Object.equals, so it is chosen only when the argument's
     * static type is UserRef. It compares domain and user name, ignores id, person name and email,
     * and a null argument or a null own user name throws NullPointerException.
     */
    public boolean equals(UserRef anotherRef) {

        return _domain.equals(anotherRef.domain()) && _user.equals(anotherRef.name());
    }

    @Override
    protected User instantiate(XmlDoc.Element xe) throws Throwable {
        return new User(xe.element("user"));
    }

    @Override
    protected void resolveServiceArgs(XmlStringWriter w) throws Throwable {
        w.add("domain", _domain);
        w.add("user", _user);
    }

    @Override
    protected String resolveServiceName() {
        return "user.describe";
    }

    @Override
    public String idToString() {
        return qualifiedName();
    }

    @Override
    public String referentTypeName() {
        return OBJECT_TYPE;
    }

    /**
     * Reads a layout where the domain is an attribute and the user name is the element's own text,
     * with name and e-mail children; a null element gives null.
     */
    public static UserRef createDomainIsAttribute(XmlDoc.Element xe) throws Throwable {
        if (xe == null) {
            return null;
        }
        UserRef rf = new UserRef(xe.value("@domain"), xe.value());
        rf.setPersonName(xe.value("name"));
        rf.setEmail(xe.value("e-mail"));
        return rf;

    }

    /**
     * Null-tolerant wrapper over the element constructor.
     */
    public static UserRef create(XmlDoc.Element xe) throws Throwable {

        if (xe == null) {
            return null;
        }
        return new UserRef(xe);

    }

    @Override
    public String toString() {
        return idToString();
    }

    public String actorName() {
        return qualifiedName();
    }

    /**
     * The handler receives the Boolean that ChangeUserPassword yields on success.
     */
    public void changeUserPassword(String oldPassword, String newPassword,
            ObjectMessageResponse<Boolean> responseHandler) throws Throwable {
        new ChangeUserPassword(this, oldPassword, newPassword).send(responseHandler);
    }

    public static void exists(DomainRef dr, String argument,
            ObjectMessageResponse<Boolean> responseHandler) throws Throwable {

        new UserExists(dr, argument).send(responseHandler);

    }

    /**
     * When searchByEmail is true the argument is sent as an email address rather than a user name,
     * as UserExists shows.
     */
    public static void exists(DomainRef dr, String argument, boolean searchByEmail,
            ObjectMessageResponse<Boolean> responseHandler) throws Throwable {

        new UserExists(dr, argument, searchByEmail).send(responseHandler);

    }

    /**
     * The handler receives a String built by UserList from the domain and the email prefix.
     */
    public static void suggestUserName(DomainRef dr, String emailPrefix,
            ObjectMessageResponse<String> responseHandler) throws Throwable {

        new UserList(dr, emailPrefix).send(responseHandler);

    }

    /*
     * create an user reference from the given qualified name of the user
     */
    public static UserRef createUserRef(String qualifiedUserName) {
        // Unlike the string constructor, this returns null when there is no colon instead of
        // building a reference with null parts.
        int index = qualifiedUserName.indexOf(':');
        if (index < 0) {
            return null;
        }
        String domain = qualifiedUserName.substring(0, index);
        String user = qualifiedUserName.substring(index + 1);
        return new UserRef(domain, user);
    }

    public Actor actor() {
        return new Actor(actorName(), ACTOR_TYPE);
    }

    /**
     * Text before the first colon, or null when there is none; "d:u" gives "d".
     */
    public static String domainName(String qualifiedName) {
        int index = qualifiedName.indexOf(":");
        return index != -1 ? qualifiedName.substring(0, index) : null;
    }

    /**
     * Text after the first colon, or null when there is none; "d:u" gives "u".
     */
    public static String userName(String qualifiedName) {
        int index = qualifiedName.indexOf(":");
        return index != -1 ? qualifiedName.substring(index + 1) : null;
    }

    /**
     * Unlike equals(UserRef), this uses DomainRef.isSameAs for the domain and StringUtil.equals
     * for the user name; id, person name and email are still ignored.
     */
    public boolean isSameAs(UserRef anotherRef) {
        return _domain.isSameAs(anotherRef.domain()) && StringUtil.equals(_user, anotherRef.name());
    }
}
