/*
 * Destroys a domain whose destroy arguments are written by the Domain itself. The result is a
 * DomainRef rebuilt from the Domain's name and description, since the reply is not read.
 */
package arc.mf.model.authentication.message;

import arc.mf.model.authentication.AuthenticationServices;
import arc.mf.model.authentication.Domain;
import arc.mf.model.authentication.DomainRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc.Element;
import arc.xml.XmlWriter;

public class DestroyDomain extends ObjectMessage<DomainRef> {

    private Domain _domain;

    public DestroyDomain(Domain domain) {
        _domain = domain;
    }

    @Override
    protected String idToString() {

        // The message is identified by the bare domain name.
        return _domain.name();
    }

    @Override
    protected DomainRef instantiate(Element xe) throws Throwable {
        return new DomainRef(_domain.name(), _domain.description());
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
        _domain.destroyServiceArgs(w);

    }

    @Override
    protected String messageServiceName() {
        return AuthenticationServices.DOMAIN_DESTROY.name();
    }

    @Override
    protected String objectTypeName() {
        return "Domain";
    }

}
