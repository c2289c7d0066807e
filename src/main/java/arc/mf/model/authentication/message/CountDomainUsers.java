/*
 * Counts the users of one domain by calling the domain user describe service with a count flag and
 * returns the reply's size value as a Long.
 */
package arc.mf.model.authentication.message;

import arc.mf.model.authentication.AuthenticationServices;
import arc.mf.model.authentication.DomainRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc.Element;
import arc.xml.XmlWriter;

public class CountDomainUsers extends ObjectMessage<Long> {

    private DomainRef _dr = null;

    public CountDomainUsers(DomainRef dr) {
        _dr = dr;
    }

    @Override
    protected String idToString() {
        return _dr.idToString();
    }

    @Override
    protected Long instantiate(Element xe) throws Throwable {
        // Pairs with the count argument written in messageServiceArgs; the size element must be
        // present in the reply.
        return xe.longValue("size");
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
        // With a null domain no arguments are written at all.
        if (_dr != null) {
            w.add("count", true);
            w.add("domain", _dr.name());
        }

    }

    @Override
    protected String messageServiceName() {
        return AuthenticationServices.DOMAIN_USER_DESCRIBE.name();
    }

    @Override
    protected String objectTypeName() {
        return "MetadataNamespace";
    }
}
