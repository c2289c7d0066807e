/*
 * Caches access tokens for resources and asks the server in one batch which of them the current
 * actor may use. Callers declare tokens, which are stored by key, and then call load(). It
 * collects every token not yet loaded into a single actor.self.have request, and the response
 * handler sets the access flag on each matching token before notifying the waiting handlers. When
 * no token is unloaded, the handlers are notified at once and no request is sent. haveAccess()
 * then reads the flags from the tokens held by the resources.
 */
package arc.mf.model.authorization;

import arc.mf.access.AccessControlledResource;
import arc.mf.access.AccessToken;
import arc.mf.desktop.server.ServiceCall;
import arc.mf.desktop.server.ServiceResponseHandler;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AccessControlledResourceCache {

    /**
     * Tokens by key; declaring a second token with an equal key replaces the first, so a later
     * response updates only the latest one.
     */
    private static Map<AccessToken.Key, AccessToken> _access = new HashMap<AccessToken.Key, AccessToken>();
    /**
     * The request in flight, or null; load() aborts it before starting another, so a newer load
     * supersedes an older one.
     */
    private static ServiceCall _request = null;
    /**
     * Handlers waiting for the next completed load, kept in registration order.
     */
    private static List<AccessLoadHandler> _lhs = new ArrayList<AccessLoadHandler>();


    /**
     * Declares the token each resource returns when asked with a null permission.
     */
    public static void declare(AccessControlledResource... resources) {

        for (int i = 0; i < resources.length; i++) {
            declare(resources[i].accessToken(null));
        }

    }


    public static void declare(AccessToken... tokens) {

        for (int i = 0; i < tokens.length; i++) {
            AccessToken at = tokens[i];
            _access.put(at.key(), at);
        }
    }


    public static void load() throws Throwable {
        load(null);
    }


    public static void load(AccessLoadHandler rh) throws Throwable {

        // An aborted request never reaches loaded(), but its callers' handlers stay in _lhs, so
        // this load notifies them as well.
        if (_request != null) {
            _request.abort();
            _request = null;
        }

        if (rh != null) {
            // Handlers are kept until the next completed load notifies them, then removed.
            _lhs.add(rh);
        }

        XmlStringWriter w = new XmlStringWriter();
        boolean needToQueryServer = false;
        Collection<AccessToken> tokens = _access.values();
        Iterator<AccessToken> it = tokens.iterator();
        while (it.hasNext()) {
            AccessToken at = it.next();
            // Only tokens not yet loaded are sent; loaded ones keep their current flag.
            if (!(at.loaded())) {
                needToQueryServer = true;

                String type = at.type();
                // Role tokens are asked as role membership; all others become a perm check, with
                // access "*" when the token has no permission and the resource flagged ifexists.
                if (type.equals(Role.RESOURCE_TYPE)) {
                    w.add("role", new String[] { "type", Role.RESOURCE_TYPE }, at.name());
                } else {
                    w.push("perm");
                    if (at.permission() == null) {
                        w.add("access", "*");
                    } else {
                        w.add("access", at.permission().toString());
                    }
                    w.add("resource", new String[] { "type", at.type(), "ifexists", "true" }, at.name());
                    w.pop();
                }
            }
        }

        if (!needToQueryServer) {
            loaded();
            return;
        }

        _request = new ServiceCall("actor.self.have");
        _request.setArguments(w.document());

        _request.setResponseHandler(new ServiceResponseHandler() {

            @Override
            public void response(XmlDoc.Element xe) throws Throwable {

                _request = null;

                // Process the access response
                List<XmlDoc.Element> pes = xe.elements("perm");
                if (pes != null) {

                    for (int i = 0; i < pes.size(); i++) {
                        XmlDoc.Element pe = pes.get(i);

                        // Perm results are matched back by @rtype and @resource; a result with no
                        // declared token is ignored.
                        String type = pe.value("@rtype");
                        String name = pe.value("@resource");
                        AccessToken.Key key = new AccessToken.Key(type, name);
                        AccessToken at = _access.get(key);
                        if (at != null) {
                            at.setHaveAccess(pe.booleanValue());
                        }
                    }
                }

                // process roles result response
                List<XmlDoc.Element> res = xe.elements("role");
                if (res != null) {

                    for (int i = 0; i < res.size(); i++) {
                        XmlDoc.Element re = res.get(i);

                        // Role results use @type and @name for the key instead.
                        String type = re.value("@type");
                        String name = re.value("@name");
                        AccessToken.Key key = new AccessToken.Key(type, name);
                        AccessToken at = _access.get(key);
                        if (at != null) {
                            at.setHaveAccess(re.booleanValue());
                        }
                    }
                }

                AccessControlledResourceCache.loaded();
            }

            @Override
            public boolean failed(Throwable t) {
                return false;
            }
        });

        // execute the query
        _request.execute();
    }


    private static void loaded() {
        // The list is copied and cleared before any handler runs, so a handler that calls load()
        // again registers for the next load rather than this pass, and the loop never walks a list
        // that is being changed.
        List<AccessLoadHandler> lhs = new ArrayList<AccessLoadHandler>(_lhs);
        _lhs.clear();
        for (AccessLoadHandler lh : lhs) {
            lh.loaded();
        }
    }


    /**
     * True only when every resource's token grants access; it returns at the first denial, and
     * returns true for no resources.
     */
    public static boolean haveAccess(AccessControlledResource... resources) {

        for (int i = 0; i < resources.length; i++) {
            if (!resources[i].accessToken(null).haveAccess()) {
                return false;
            }
        }

        return true;
    }


    /**
     * Same rule as the array form; an empty list yields true.
     */
    public static boolean haveAccess(List<AccessControlledResource> resources) {

        Iterator<AccessControlledResource> it = resources.iterator();
        while (it.hasNext()) {
            AccessControlledResource r = it.next();
            if (!r.accessToken(null).haveAccess()) {
                return false;
            }
        }

        return true;
    }
}
