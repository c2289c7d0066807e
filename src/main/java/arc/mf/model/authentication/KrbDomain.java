/*
 * Describes a Kerberos-backed external domain with a realm and a flag for whether users must also
 * exist locally, and writes the arguments used to create it.
 */
package arc.mf.model.authentication;

import arc.mf.object.ObjectMessageResponse;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import util.IncompleteImplementationException;

public class KrbDomain extends Domain {

    static final String PROTOCOL_NAME = "krb5";

    private String _realm;
    private boolean _requireLocalUser;

    public KrbDomain(XmlDoc.Element xe) throws Throwable {

        super(xe);
        _realm = xe.value("realm");
        // The local-user flag is false when the description has no require-local-user element.
        _requireLocalUser = xe.booleanValue("require-local-user", false);

    }

    public KrbDomain(Authority authority, String name, boolean requireLocalUser, String realm, String description) {

        super(authority, name, Type.EXTERNAL, description);
        _requireLocalUser = requireLocalUser;
        _realm = realm;

    }

    @Override
    public void createServiceArgs(XmlWriter w) throws Throwable {

        w.add("domain", name());
        w.add("realm", _realm);
        // The local-user flag is written every time, true or false; the description is written
        // only when set.
        w.add("require-local-user", _requireLocalUser);
        if (description() != null) {
            w.add("description", description());
        }

    }

    @Override
    public void create(ObjectMessageResponse<DomainRef> rh) {
        IncompleteImplementationException.throwUnchecked("KrbDomain");
    }

}
