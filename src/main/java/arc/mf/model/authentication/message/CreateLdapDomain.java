/*
 * Creates an LDAP domain through the authentication.ldap.domain.create service, letting the
 * LdapDomain write its own arguments. On success it returns a new DomainRef built from the
 * LdapDomain's name and description, not from the reply.
 */
package arc.mf.model.authentication.message;

import arc.mf.model.authentication.DomainRef;
import arc.mf.model.authentication.LdapDomain;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc.Element;
import arc.xml.XmlWriter;

public class CreateLdapDomain extends ObjectMessage<DomainRef> {

    private LdapDomain _ldapDomain;

    public CreateLdapDomain(LdapDomain ldapDomain) {
        _ldapDomain = ldapDomain;
    }

    @Override
    protected String idToString() {

        return _ldapDomain.name();
    }

    @Override
    protected DomainRef instantiate(Element xe) throws Throwable {
        // The reply is ignored; the reference comes from local values.
        return new DomainRef(_ldapDomain.name(), _ldapDomain.description());
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
        _ldapDomain.createServiceArgs(w);

    }

    @Override
    protected String messageServiceName() {
        return "authentication.ldap.domain.create";
    }

    @Override
    protected String objectTypeName() {
        return "Domain";
    }

}
