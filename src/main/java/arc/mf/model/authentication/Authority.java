package arc.mf.model.authentication;

import arc.utils.StringUtil;

/**
 * The authority of a domain: a protocol and an authority name. The local server's authority has
 * the server protocol and no name; a null authority also means the local server.
 */
public class Authority {

    public static final String PROTOCOL_SERVER = "server";

    private String _protocol;
    private String _name;

    public Authority(String protocol, String name) {
        _protocol = protocol;
        _name = name;
    }

    public String protocol() {
        return _protocol;
    }

    public String name() {
        return _name;
    }

    public boolean isSameAs(Authority a) {
        if (a == null) {
            return isLocalServerAuthority(this);
        }
        return StringUtil.equals(_protocol, a.protocol()) && StringUtil.equals(_name, a.name());
    }

    public static boolean isLocalServerAuthority(Authority a) {
        return a == null || (PROTOCOL_SERVER.equals(a.protocol()) && a.name() == null);
    }

    /**
     * Another server (a named server authority).
     */
    public static boolean isServerAuthority(Authority a) {
        return a != null && PROTOCOL_SERVER.equals(a.protocol()) && a.name() != null;
    }

}
