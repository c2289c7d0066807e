/*
 * Holds an authentication provider's shortname, label and id, built either from the values given
 * or from a provider XML element. Static helpers turn a collection into display names and look a
 * provider up again by that name. list checks its connection arguments and then, on the service
 * call pool, points the session at the server. It runs the provider list service for the domain
 * and hands the parsed providers to the callback.
 */
package arc.mf.desktop.ui.login;

import arc.mf.client.ServerClient;
import arc.mf.desktop.server.ServiceCallThreadPool;
import arc.mf.desktop.server.Session;
import arc.mf.desktop.server.Transport;
import arc.utils.CollectionUtil;
import arc.utils.StringUtil;
import arc.utils.Transform;
import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.Collection;

public class AuthProvider {

    /*
     * shortname could be null
     */
    private String _shortname;
    private String _label;
    private String _id;

    public AuthProvider(String name, String label, String id) {

        _shortname = name;
        _label = label;
        _id = id;
    }

    public AuthProvider(XmlDoc.Element x) throws Throwable {

        _shortname = x.value("shortname");
        _label = x.value("label");
        _id = x.value("@id");
    }

    /**
     * Prefers the label and falls back to the shortname, so the result is null when both are null.
     */
    public String displayName() {

        if (_label == null) {
            return _shortname;
        }
        return _label;
    }

    public String shortname() {

        return _shortname;
    }

    /**
     * When there is no shortname the id is shown in brackets, e.g. id 7 gives "[7]".
     */
    public String formatedName() {

        return _shortname == null ? "[" + _id + "]" : _shortname;
    }

    public static Collection<String> labels(Collection<AuthProvider> aps) {

        return Transform.transformNE(aps, new Transformer<AuthProvider, String>() {

            @Override
            public String transform(AuthProvider a) throws Throwable {

                return a.displayName();
            }
        });
    }

    /**
     * Compares against displayName, so a provider without a label is matched by its shortname; the
     * first match in iteration order wins.
     */
    public static AuthProvider fromLabel(Collection<AuthProvider> aps, String label) {

        if (CollectionUtil.isEmpty(aps)) {
            return null;
        }
        if (label == null) {
            return null;
        }
        for (AuthProvider a : aps) {
            if (label.equals(a.displayName())) {
                return a;
            }
        }
        return null;
    }

    public static void list(final String domain, final String host, final Transport t, final int port,
            final AuthProviderList l) {

        // Invalid arguments return silently and the callback is never invoked, so callers get no
        // reply in that case.
        if (l == null || StringUtil.isEmptyOrNullOrWhitespace(domain) || StringUtil.isEmptyOrNullOrWhitespace(host)
                || t == null || port <= 0) {
            return;
        }

        // l.providers is called from inside this task, so callers should not assume it runs on
        // their own thread.
        ServiceCallThreadPool.execute(new Runnable() {

            @Override
            public void run() {

                doList(domain, host, t, port, l);

            }

        });

    }

    private static void doList(final String domain, final String host, final Transport t, final int port,
            final AuthProviderList l) {

        Collection<AuthProvider> pl = null;
        try {
            // This changes the server of the shared Session before connecting, which affects every
            // later use of Session.connection.
            Session.setServer(t, host, port);
            ServerClient.Connection cxn = Session.connection();
            // escape the domain so it cannot alter the request XML
            String escapedDomain = domain.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            XmlDoc.Element r = cxn.execute("authentication.domain.provider.list",
                    "<domain>" + escapedDomain + "</domain>");
            if (r != null) {
                pl = r.elements("provider", new Transformer<XmlDoc.Element, AuthProvider>() {

                    @Override
                    public AuthProvider transform(XmlDoc.Element x) throws Throwable {

                        return new AuthProvider(x);
                    }
                });
            }
        } catch (Throwable e) {
            // Do nothing.
        }
        // Reached on success and failure alike; pl is still null when the call throws or returns
        // no response.
        l.providers(pl);
    }

    public static interface AuthProviderList {

        void providers(Collection<AuthProvider> p);
    }

}
