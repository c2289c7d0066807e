// Stand-in for the data-management server (the real server can't be had): session, server, user,
// event and service services.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import standin.StandInServer.Call;
import standin.StandInServer.Service;

final class SystemServices {

    /**
     * A fixed version string; the real server reports its own version, not this one.
     */
    static final String VERSION = "stand-in-1.0";

    static void register(Map<String, Service> m) {
        m.put("system.logon", SystemServices::logon);
        m.put("system.logoff", c -> c.store.sessions.remove(c.session.id));
        m.put("actor.self.describe", c -> {
            Store.User u = c.session.user;
            c.result.push("actor").attr("id", u.id).attr("type", "user").attr("name", u.actor());
        });
        m.put("actor.self.have", SystemServices::have);
        m.put("server.ping", c -> c.result.add("time", System.currentTimeMillis()));
        m.put("server.version", c -> c.result.add("version", VERSION));
        m.put("server.date", c -> {
            long now = System.currentTimeMillis();
            TimeZone tz = TimeZone.getDefault();
            c.result.add("date", Store.date(now)).attr("tz", tz.getID())
                    .attr("gmt-offset", tz.getOffset(now) / 3600000.0).attr("dst", tz.inDaylightTime(new java.util.Date(now)));
        });
        m.put("user.describe", SystemServices::userDescribe);
        m.put("system.events.subscribe", c -> {
            if (c.session.events == null) {
                c.session.events = new ArrayList<>();
            }
        });
        m.put("system.events.unsubscribe", c -> c.session.events = null);
        m.put("system.events.next", SystemServices::eventsNext);
        m.put("system.service.describe", SystemServices::serviceDescribe);
        m.put("service.execute", SystemServices::execute);
    }

    private static void logon(Call c) throws Exception {
        String actor = c.arg("domain") + ":" + c.arg("user");
        Store.User u = c.store.users.get(actor);
        if (u == null || !u.password.equals(c.arg("password"))) {
            throw new Store.Ex("authentication-failure", "authentication failure for user '" + actor + "'");
        }
        Store.Session s = new Store.Session(c.server.newSessionId(), u);
        c.store.sessions.put(s.id, s);
        c.result.add("session", s.id);
    }

    /** A user of the users file holds every right. */
    private static void have(Call c) {
        for (X p : c.args.all("perm")) {
            X r = p.child("resource");
            String type = r == null ? null : r.attrs.get("type");
            c.result.add("perm", true).attr("access", p.value("access")).attr("rtype", type)
                    .attr("resource", r == null ? null : r.text);
        }
        for (X r : c.args.all("role")) {
            c.result.add("role", true).attr("type", r.attrs.get("type")).attr("name", r.text);
        }
    }

    static X user(Store.User u, String name) {
        X x = new X(name).attr("id", u.id);
        x.add("domain", u.domain);
        x.add("user", u.user);
        x.add("name", u.name);
        x.add("email", u.email);
        return x;
    }

    private static void userDescribe(Call c) throws Exception {
        Store.User u = c.store.users.get(c.arg("domain") + ":" + c.arg("user"));
        if (u == null) {
            throw new Store.Ex("server", "user '" + c.arg("domain") + ":" + c.arg("user") + "' does not exist");
        }
        X x = c.result.push("user").attr("id", u.id).attr("domain", u.domain).attr("user", u.user)
                .attr("internal", true);
        x.add("name", u.name);
        x.add("e-mail", u.email);
        x.push("access").add("administer", u.actor().equals(c.actor()));
    }

    /** Hands out the queued events whose type is selected; events not selected are dropped. */
    private static void eventsNext(Call c) {
        List<X> q = c.session.events;
        if (q == null) {
            return;
        }
        List<String> types = new ArrayList<>();
        for (X s : c.args.all("select")) {
            types.add(s.value("type"));
        }
        for (X e : q) {
            if (types.contains(e.attrs.get("type"))) {
                c.result.add(e.copy());
            }
        }
        q.clear();
    }

    private static void serviceDescribe(Call c) throws Exception {
        for (String name : c.argList("service")) {
            if (!c.server.has(name)) {
                throw new Store.Ex("server", "service '" + name + "' is not known to the server stand-in");
            }
            // Every known service is described with MODIFY access and the same fixed description,
            // whatever the service; the real server gives each service its own description.
            X s = c.result.push("service").attr("name", name).attr("access", "MODIFY");
            s.add("description", "Service " + name + " of the server stand-in.");
            X d = StandInServer.DEFINITIONS.get(name);
            s.add(d == null ? new X("definition") : d.copy());
        }
    }

    /** Runs each service element as a call of the same session. */
    private static void execute(Call c) throws Exception {
        if (c.bool("background", false)) {
            BackgroundServices.start(c);
            return;
        }
        for (X s : c.args.all("service")) {
            String name = s.attrs.get("name");
            X args = new X("args");
            args.children.addAll(s.children);
            Call r = c.server.call(name, c.session.id, args, null, null);
            X rx = c.result.push("reply").attr("service", name);
            X rsp = rx.push("response");
            rsp.children.addAll(r.result.children);
            c.changed |= r.changed;
        }
    }
}
