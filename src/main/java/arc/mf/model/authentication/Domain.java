/*
 * Models an authentication domain read from its XML description. The element constructor takes the
 * authority, name, type and description from the element. A missing authority element becomes the
 * local server, and any type other than external or plugin becomes LOCAL. The writer methods add
 * the domain name, and the description if one is set, as service arguments for creation or
 * destruction. Subclasses supply create.
 */
package arc.mf.model.authentication;

import arc.mf.object.ObjectMessageResponse;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

/**
 * An authentication domain, described by authentication.domain.describe.
 */
public abstract class Domain {

    public static enum Type {
        LOCAL, EXTERNAL, PLUGIN
    }

    public static final Authority AUTHORITY_MEDIAFLUX = new Authority(Authority.PROTOCOL_SERVER, null);

    private Authority _authority;
    private String _name;
    private Type _type;
    private String _description;

    protected Domain(XmlDoc.Element xe) throws Throwable {
        this(authority(xe), xe.value("@name"), type(xe.value("@type")), xe.value("description"));
    }

    protected Domain(Authority authority, String name, Type type, String description) {
        _authority = authority;
        _name = name;
        _type = type;
        _description = description;
    }

    /**
     * The domain's authority element (protocol attribute, name as value); none means the local
     * server.
     */
    public static Authority authority(XmlDoc.Element xe) throws Throwable {
        XmlDoc.Element ae = xe.element("authority");
        if (ae == null) {
            return AUTHORITY_MEDIAFLUX;
        }
        String protocol = ae.value("@protocol");
        // A missing protocol attribute means the server protocol. So an authority element with the
        // value X and no protocol gives a named server authority, while no element at all gives
        // AUTHORITY_MEDIAFLUX.
        return new Authority(protocol == null ? Authority.PROTOCOL_SERVER : protocol, ae.value());
    }

    private static Type type(String type) {
        if ("external".equals(type)) {
            return Type.EXTERNAL;
        }
        if ("plugin".equals(type)) {
            return Type.PLUGIN;
        }
        // Null or unrecognised type text, e.g. "local", falls through to LOCAL.
        return Type.LOCAL;
    }

    public Authority authority() {
        return _authority;
    }

    public String name() {
        return _name;
    }

    public Type type() {
        return _type;
    }

    public String description() {
        return _description;
    }

    public void createServiceArgs(XmlWriter w) throws Throwable {
        w.add("domain", _name);
        if (_description != null) {
            w.add("description", _description);
        }
    }

    public void destroyServiceArgs(XmlWriter w) throws Throwable {
        w.add("domain", _name);
    }

    public abstract void create(ObjectMessageResponse<DomainRef> rh) throws Throwable;

}
