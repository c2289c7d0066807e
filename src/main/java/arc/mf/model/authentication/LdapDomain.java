/*
 * Describes an LDAP-backed external domain: which provider to query, where users and groups live
 * in the directory and which attributes identify them. It can be built from individual settings or
 * from a server description. It writes the nested argument document that CreateLdapDomain sends
 * when create is called.
 */
package arc.mf.model.authentication;

import arc.mf.model.authentication.message.CreateLdapDomain;
import arc.mf.object.ObjectMessageResponse;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class LdapDomain extends Domain {

    public static final String PROTOCOL_NAME = "ldap";

    // 'user/path'.
    private String _userPath;

    // 'user/uid'.
    private String _userAttr;

    // OPTIONAL 'user/group'.
    private String _userGroupAttr;

    // 'provider'.
    private String _providerID;

    // 'user/criteria'.
    private String _userCriteria;

    // Optional 'group/path'.
    private String _groupPath;

    // Optional 'group/user'.
    private String _groupAttr;

    public LdapDomain(String name, String providerID, String userPath, String userAttr, String userGroupAttr, String userCriteria, String groupPath,
            String groupAttr, String description) {

        // Domains built from individual settings carry no authority, and their type is always
        // EXTERNAL.
        super(null, name, Domain.Type.EXTERNAL, description);

        _userPath = userPath;
        _userAttr = userAttr;
        _userGroupAttr = userGroupAttr;
        _userCriteria = userCriteria;
        _groupPath = groupPath;
        _groupAttr = groupAttr;
        _providerID = providerID;

    }

    public LdapDomain(XmlDoc.Element xe) throws Throwable {

        super(xe);

        // The description uses the element names provider, userp, uid, ugroup, userc, groupp and
        // gid, which differ from the argument names written by createServiceArgs.
        _providerID = xe.value("provider");

        _userPath = xe.value("userp");
        _userAttr = xe.value("uid");
        _userGroupAttr = xe.value("ugroup");
        _userCriteria = xe.value("userc");

        _groupPath = xe.value("groupp");
        _groupAttr = xe.value("gid");

    }

    /**
     * User settings go inside a single user element: path, uid and criteria every time, and group
     * only when it is set.
     */
    public void createServiceArgs(XmlWriter w) throws Throwable {

        w.add("domain", name());

        // user:
        w.push("user");
        w.add("path", _userPath);
        w.add("uid", _userAttr);
        w.add("criteria", _userCriteria);
        // The optional user group attribute is left out when null.
        if (_userGroupAttr != null) {
            w.add("group", _userGroupAttr);
        }
        w.pop();

        // provider:
        w.add("provider", _providerID);

        // group:
        if (_groupPath != null) {
            // Group settings are skipped entirely when there is no group path, so a group
            // attribute without a path is never sent.
            w.push("group");
            w.add("path", _groupPath);
            if (_groupAttr != null) {
                w.add("user", _groupAttr);
            }
            w.pop();
        }

        // optional:
        if (description() != null) {
            w.add("description", description());
        }

    }

    public String userPath() {
        return _userPath;
    }

    public String userAttr() {
        return _userAttr;
    }

    public String _userGroupAttr() {
        return _userGroupAttr;
    }

    public String groupPath() {
        return _groupPath;
    }

    public String groupAttr() {
        return _groupAttr;
    }

    public String providerID() {
        return _providerID;
    }

    public String userCriteria() {
        return _userCriteria;
    }

    /**
     * Sends this domain's arguments through a CreateLdapDomain message; the reference to the new
     * domain arrives through rh.
     */
    @Override
    public void create(ObjectMessageResponse<DomainRef> rh) throws Throwable {
        (new CreateLdapDomain(this)).send(rh);
    }

}
