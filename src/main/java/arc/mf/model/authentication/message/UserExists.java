/*
 * Asks whether a user exists in a domain, looking it up either by user name or by email address,
 * and returns the exists boolean of the reply. When the domain reference has an authority with a
 * non-empty name, that authority is sent first, with a protocol attribute when one is set.
 */
package arc.mf.model.authentication.message;

import arc.mf.model.authentication.AuthenticationServices;
import arc.mf.model.authentication.DomainRef;
import arc.mf.object.ObjectMessage;
import arc.utils.StringUtil;
import arc.xml.XmlDoc.Element;
import arc.xml.XmlWriter;

public class UserExists extends ObjectMessage<Boolean> {

    private DomainRef _dr;
    private String _value = null;
    private boolean _byEmail = false;

    /**
     * Behaves like the three-argument constructor with byEmail false.
     */
    public UserExists(DomainRef dr, String argument) {
        _value = argument;
        _byEmail = false;
        _dr = dr;
    }

    public UserExists(DomainRef dr, String argument, boolean byEmail) {
        _value = argument;
        _byEmail = byEmail;
        _dr = dr;
    }

    @Override
    protected String idToString() {
        // Domain "d" and value "x" give "d:x", whether the value is a user name or an email
        // address.
        return _dr.name() + ":" + _value;
    }

    @Override
    protected Boolean instantiate(Element xe) throws Throwable {
        return xe.booleanValue("exists");
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {

        // The authority is left out when it is missing or its name is null or empty.
        if (_dr.authority()!=null && !StringUtil.isEmptyOrNull(_dr.authority().name())){
            if (!StringUtil.isEmptyOrNull(_dr.authority().protocol())) {
                // The protocol is an attribute of an authority element whose text is the authority
                // name.
                w.add("authority", new String[]{"protocol", _dr.authority().protocol()}, _dr.authority().name());
            } else {
                w.add("authority", _dr.authority().name());
            }
        }                

        w.add("domain", _dr.name());
        // The same value goes under the email tag or the user tag, depending on the flag.
        if (_byEmail) {
            w.add("email", _value);
        } else {
            w.add("user", _value);
        }

    }

    @Override
    protected String messageServiceName() {
        return AuthenticationServices.USER_EXISTS.name();
    }

    @Override
    protected String objectTypeName() {
        return "user";
    }

}
