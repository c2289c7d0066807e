/*
 * Holds a lightweight reference to an authentication domain, identified by authority, name and
 * type, whose service arguments target the domain describe service. Those arguments carry the
 * domain name and, for some non-local authorities, an authority element. The reference also
 * derives the actor name under which the domain acts, and sends messages that check whether a
 * domain exists and count its users.
 */
package arc.mf.model.authentication;

import arc.mf.model.authentication.message.CountDomainUsers;
import arc.mf.model.authentication.message.DomainExists;
import arc.mf.object.ObjectMessageResponse;
import arc.mf.object.ObjectRef;
import arc.utils.StringUtil;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import util.IncompleteImplementationException;

public class DomainRef extends ObjectRef<Domain> {

    public static final String ACTOR_TYPE = "domain";
    public static final String OBJECT_TYPE = "Domain";

    private Authority _authority;
    private String _name;
    private Domain.Type _type;
    private String _description;

    /**
     * A name-only reference uses the Mediaflux authority and a local domain type, through the
     * two-argument constructor.
     */
    public DomainRef(String name) {
        this(name, null);
    }

    public DomainRef(String name, String description) {
        this(Domain.AUTHORITY_MEDIAFLUX, name, Domain.Type.LOCAL, description);
    }

    public DomainRef(Authority authority, String name, Domain.Type type, String description) {
        _authority = authority;
        _name = name;
        _type = type;
        _description = description;
    }

    public static DomainRef create(XmlDoc.Element xe) throws Throwable {
        Authority authority = Domain.authority(xe);
        String name = xe.value("@name");
        // Any type attribute other than "external" or "plugin" maps to LOCAL, so "local" and any
        // unrecognised value both give a local domain.
        Domain.Type type = xe.value("@type").equals("external") ? Domain.Type.EXTERNAL : xe.value("@type").equals("plugin")
                ? Domain.Type.PLUGIN : Domain.Type.LOCAL;
        String description = xe.value("description");
        return new DomainRef(authority, name, type, description);
    }

    /**
     * The check goes by name only, since DomainExists receives no authority; the answer arrives
     * asynchronously through rh.
     */
    public static void exists(String name, ObjectMessageResponse<Boolean> rh) throws Throwable {
        (new DomainExists(name)).send(rh);
    }

    public Authority authority() {
        return _authority;
    }

    public String name() {
        return _name;
    }

    public Domain.Type type() {
        return _type;
    }

    public String description() {
        return _description;
    }

    @Override
    protected void resolveServiceArgs(XmlStringWriter w) throws Throwable {
        // Local server domains need only the domain name. For other authorities, the LDAP and
        // Kerberos protocols send no authority element. For example, protocol "saml" with
        // authority "idp" writes an authority element with protocol "saml" and value "idp".
        if (!Authority.isLocalServerAuthority(_authority)) {
            String authProto = _authority.protocol();
            if (!(authProto.equals(LdapDomain.PROTOCOL_NAME) || authProto.equals(KrbDomain.PROTOCOL_NAME))) {
                if (authProto.equals(Domain.AUTHORITY_MEDIAFLUX.protocol())) {
                    authProto = null; // Omitting protocol for Mediaflux, but retaining it for the other external authorities
                }
                w.add("authority", new String[] { "protocol", authProto }, _authority.name());
            }

        }
        w.add("domain", _name);
    }

    @Override
    protected String resolveServiceName() {
        return "authentication.domain.describe";
    }

    @Override
    protected Domain instantiate(XmlDoc.Element xe) throws Throwable {
        throw new IncompleteImplementationException("DomainRef");
    }

    @Override
    public String referentTypeName() {
        return OBJECT_TYPE;
    }

    @Override
    public String idToString() {
        return _name;
    }

    @Override
    public String toString() {
        return name();
    }

    /**
     * The count is requested through a CountDomainUsers message built from this reference, and
     * arrives through rh.
     */
    public void countUsers(ObjectMessageResponse<Long> rh) throws Throwable {
        (new CountDomainUsers(this)).send(rh);
    }

    /**
     * Local server domains, and LDAP, Kerberos and SAML domains, use the bare name; protocol
     * checks ignore case. Another server authority is prefixed, so authority "srv" and domain "d"
     * give "srv:d". Any other protocol gives "protocol:authority:name", so protocol "p" with
     * authority "a" and domain "d" gives "p:a:d".
     */
    public String actorName() {
        if (Authority.isLocalServerAuthority(_authority)) {
            return _name;
        } else if (Authority.isServerAuthority(_authority)) {
            return _authority.name() + ":" + _name;
        } else if (_authority.protocol().equalsIgnoreCase(LdapDomain.PROTOCOL_NAME)) {
            return _name;
        } else if (_authority.protocol().equalsIgnoreCase(KrbDomain.PROTOCOL_NAME)) {
            return _name;
        } else if (_authority.protocol().equalsIgnoreCase(SamlDomain.PROTOCOL_NAME)) {
            return _name;
        } else { // Other non-internal authorities.
            return _authority.protocol() + ":" + _authority.name() + ":" + _name;
        }
    }

    public Actor actor() {
        return new Actor(actorName(), ACTOR_TYPE);
    }

    /**
     * Compares authority through Authority.isSameAs, then name, then type. equals below compares
     * names only, so two references with the same name under different authorities are equal but
     * not the same.
     */
    public boolean isSameAs(DomainRef anotherDomain) {

        if (!_authority.isSameAs(anotherDomain.authority()))
            return false;

        if (!StringUtil.equals(_name, anotherDomain.name()))
            return false;

        if (_type != anotherDomain.type())
            return false;

        return true;

    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DomainRef)) {
            return false;
        }
        return name().equals(((DomainRef) o).name());
    }

}
