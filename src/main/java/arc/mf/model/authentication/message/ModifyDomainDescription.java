/*
 * Replaces a domain's description by sending the domain name and the new text. It returns a
 * DomainRef carrying the Domain's authority, name and type together with the new description
 * rather than anything read from the reply.
 */
package arc.mf.model.authentication.message;

import arc.mf.model.authentication.AuthenticationServices;
import arc.mf.model.authentication.Domain;
import arc.mf.model.authentication.DomainRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc.Element;
import arc.xml.XmlWriter;

public class ModifyDomainDescription extends ObjectMessage<DomainRef> {

    private Domain _domain;
    private String _description;

    public ModifyDomainDescription(Domain domain, String newDescription) {
        _domain = domain;
        _description = newDescription;

    }

    @Override
    protected String idToString() {

        return _domain.name();
    }

    @Override
    protected DomainRef instantiate(Element xe) throws Throwable {
        // Built from local state, so the returned reference already holds the new description.
        return new DomainRef(_domain.authority(), _domain.name(), _domain.type(), _description);
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
        w.add("domain", _domain.name());
        // Written without a null check, unlike the optional arguments in other messages.
        w.add("description", _description);

    }

    @Override
    protected String messageServiceName() {
        return AuthenticationServices.DOMAIN_DESCRIPTION_MODIFY.name();
    }

    @Override
    protected String objectTypeName() {
        return "Domain";
    }

}
