/*
 * Asks whether a domain exists, optionally within a named authority, and returns the boolean
 * exists value of the reply.
 */
package arc.mf.model.authentication.message;

import arc.mf.model.authentication.AuthenticationServices;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc.Element;
import arc.xml.XmlWriter;

public class DomainExists extends ObjectMessage<Boolean> {

    private String _domainName = null;
    private String _authority = null;

    /**
     * The one-argument form has no authority, so no authority argument is sent.
     */
    public DomainExists(String name) {
        this(null, name);
    }

    public DomainExists(String authority, String name) {
        _domainName = name;
        _authority = authority;
    }

    @Override
    protected String idToString() {
        return _domainName;
    }


    @Override
    protected Boolean instantiate(Element xe) throws Throwable {
        return xe.booleanValue("exists");
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
        // The authority is written before the domain and only when it is set.
        if (_authority != null) {
            w.add("authority", _authority);
        }
        w.add("domain", _domainName);
    }

    @Override
    protected String messageServiceName() {
        return AuthenticationServices.DOMAIN_EXISTS.name();
    }

    @Override
    protected String objectTypeName() {
        return "domain";
    }

}
