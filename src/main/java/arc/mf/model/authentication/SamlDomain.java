/*
 * Describes a SAML domain, handled as a plugin-type domain, with a service provider and a flag for
 * using e-mail addresses as user names. It writes the arguments used to create the domain.
 */
package arc.mf.model.authentication;

import arc.mf.object.ObjectMessageResponse;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import util.IncompleteImplementationException;

public class SamlDomain extends Domain {

    public static final String PROTOCOL_NAME = "saml";
    public static final String INTERNAL_AUTHORITY = "internalsp";
    public static final String SERVICE_PROVIDER = "sp";
    public static final String EMAIL_AS_USERNAME = "email-as-username";

    private boolean _emailAsUsername;

    private String _sp;

    public SamlDomain(XmlDoc.Element xe) throws Throwable {

        super(xe);
        _sp = xe.value("sp");
        _emailAsUsername = xe.booleanValue(EMAIL_AS_USERNAME);

    }

    public SamlDomain(Authority authority, String name, String serviceProvider,  String description, boolean emailAsUsername) {

        super(authority, name, Type.PLUGIN, description);
        _sp = serviceProvider;
        _emailAsUsername = emailAsUsername;

    }

    @Override
    public void createServiceArgs(XmlWriter w) throws Throwable {

        w.add("domain", name());

        if (description() != null) {
            w.add("description", description());
        }

        // The service provider is sent only when it is non-empty and is not the internal value.
        // The comparison ignores case, so "InternalSP" is also left out.
        if ((_sp != null) && (_sp.length() > 0)) {
            if (!_sp.equalsIgnoreCase(INTERNAL_AUTHORITY)) {
                w.add(SERVICE_PROVIDER, _sp);
            }
        }

        // The e-mail-as-username flag is written every time, true or false, so the server always
        // receives an explicit setting.
        w.add(EMAIL_AS_USERNAME, _emailAsUsername);

    }

    @Override
    public void create(ObjectMessageResponse<DomainRef> rh) {
        IncompleteImplementationException.throwUnchecked("SamlDomain");
    }

    public boolean emailAsUsername() {
        return _emailAsUsername;
    }

    public void modifyEmailAsUsername(boolean emailAsUsername, ObjectMessageResponse<DomainRef> rh) {
        IncompleteImplementationException.throwUnchecked("SamlDomain");
    }

}
