// Stand-in for the data-management server (the real server can't be had): the authentication
// providers of a domain, and signing in through one.
package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Call;
import standin.StandInServer.Service;

/**
 * A domain's providers are the provider elements of providers.xml in the data folder
 * (<code>&lt;provider domain="D" id="N"&gt;&lt;shortname/&gt;&lt;label/&gt;&lt;/provider&gt;</code>).
 * The login screen sends a user signing in through a provider as "shortname:user"; the user is then
 * the domain's user of the users file.
 */
final class LoginServices {

    static void register(Map<String, Service> m) {
        m.put("authentication.domain.provider.list", c -> {
            for (X p : providers(c, c.arg("domain"))) {
                X x = c.result.push("provider").attr("id", p.attrs.get("id"));
                x.add("shortname", p.value("shortname"));
                x.add("label", p.value("label"));
            }
        });
        Service logon = m.get("system.logon");
        m.put("system.logon", c -> {
            X user = c.args.child("user");
            int i = user == null || user.text == null ? -1 : user.text.indexOf(':');
            if (i > 0) {
                for (X p : providers(c, c.arg("domain"))) {
                    if (user.text.substring(0, i).equals(p.value("shortname"))) {
                        user.text = user.text.substring(i + 1);
                        break;
                    }
                }
            }
            logon.execute(c);
        });
    }

    private static List<X> providers(Call c, String domain) throws Exception {
        List<X> r = new ArrayList<>();
        Path f = c.store.data == null ? null : c.store.data.resolve("providers.xml");
        if (domain != null && f != null && Files.exists(f)) {
            for (X p : X.parse(Files.readAllBytes(f)).all("provider")) {
                if (domain.equals(p.attrs.get("domain"))) {
                    r.add(p);
                }
            }
        }
        return r;
    }
}
