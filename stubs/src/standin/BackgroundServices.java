// Stand-in for the data-management server (the real server can't be had): services run in the
// background (service.execute :background true), piped queries, and their monitoring and abort.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import standin.StandInServer.Call;
import standin.StandInServer.Service;
import standin.Store.Asset;

/**
 * A background service is planned at once: its service runs as the caller, and a service that
 * works item by item (a piped query, a sink transfer) hands its items to {@link #run} as steps.
 * The steps then run on a thread of their own, one at a time with the store locked only for each
 * step, so the task can be described, aborted or destroyed while it runs.
 */
final class BackgroundServices {

    /** Pause between two steps, so that progress can be followed and a task aborted midway. */
    static final long PACE_MS = 250;

    /** One item of a background service. */
    interface Step {
        void run() throws Exception;
    }

    static final class Task {
        final long id;
        final String service, actor;
        final X args;
        volatile String state = "pending", error;
        volatile boolean abort;
        long completed, failed;
        final List<String> failures = new ArrayList<>();
        List<Step> steps = new ArrayList<>();
        boolean stopOnError = true;

        Task(long id, String service, String actor, X args) {
            this.id = id;
            this.service = service;
            this.actor = actor;
            this.args = args;
        }
    }

    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final ThreadLocal<Task> PLANNING = new ThreadLocal<>();
    /** Tasks by id, per server. */
    private static final Map<StandInServer, Map<Long, Task>> TASKS = new ConcurrentHashMap<>();

    static void register(Map<String, Service> m) {
        m.put("service.background.describe", BackgroundServices::describe);
        m.put("service.background.abort", c -> task(c).abort = true);
        m.put("service.background.destroy", c -> {
            Task t = task(c);
            t.abort = true;
            tasks(c).remove(t.id);
        });
        QueryServices.ACTIONS.put("pipe", BackgroundServices::pipe);
    }

    private static Map<Long, Task> tasks(Call c) {
        return TASKS.computeIfAbsent(c.server, s -> new ConcurrentHashMap<>());
    }

    private static Task task(Call c) throws Exception {
        long id = c.lng("id", -1);
        Task t = tasks(c).get(id);
        if (t == null) {
            throw new Store.Ex("server", "background service " + id + " does not exist");
        }
        return t;
    }

    /** service.execute :background true &lt;service name="S"&gt;args&lt;/service&gt;: the task's id. */
    static void start(Call c) throws Exception {
        X s = c.args.child("service");
        if (s == null) {
            throw new Store.Ex("server", "service.execute: missing argument 'service'");
        }
        X args = new X("args");
        for (X k : s.children) {
            args.add(k.copy());
        }
        Task t = new Task(NEXT.getAndIncrement(), s.attrs.get("name"), c.actor(), args);
        tasks(c).put(t.id, t);
        PLANNING.set(t);
        try {
            X copy = args.copy();
            c.server.call(c.session, t.service, copy, null, null);
        } catch (Exception e) {
            t.error = e.getMessage();
            t.state = "failed";
        } finally {
            PLANNING.remove();
        }
        if (t.state.equals("pending")) {
            Thread th = new Thread(() -> execute(c.store, t), "background service " + t.id);
            th.setDaemon(true);
            th.start();
        }
        c.result.add("id", t.id);
    }

    /**
     * Runs the steps of a service: as the steps of the background task being planned, else at
     * once (the first failure is the call's error).
     */
    static void run(List<Step> steps, boolean stopOnError) throws Exception {
        Task t = PLANNING.get();
        if (t != null) {
            t.steps = steps;
            t.stopOnError = stopOnError;
            return;
        }
        for (Step s : steps) {
            s.run();
        }
    }

    private static void execute(Store store, Task t) {
        t.state = "executing";
        for (Step s : t.steps) {
            try {
                Thread.sleep(PACE_MS);
            } catch (InterruptedException e) {
                t.abort = true;
            }
            if (t.abort) {
                t.state = "aborted";
                return;
            }
            try {
                synchronized (store) {
                    s.run();
                    t.completed++;
                }
            } catch (Exception e) {
                synchronized (store) {
                    t.failed++;
                    t.failures.add((e instanceof Store.Ex ? e.getMessage() : e.toString()) + "\n");
                }
                if (t.stopOnError) {
                    t.error = e instanceof Store.Ex ? e.getMessage() : e.toString();
                    t.state = "failed";
                    return;
                }
            }
        }
        t.state = t.abort ? "aborted" : "completed";
    }

    /** With :id, that task; else every task of the caller. */
    private static void describe(Call c) throws Exception {
        List<Task> ts = new ArrayList<>();
        if (c.arg("id") != null) {
            ts.add(task(c));
        } else {
            for (Task t : tasks(c).values()) {
                if (t.actor == null || t.actor.equals(c.actor())) {
                    ts.add(t);
                }
            }
        }
        for (Task t : ts) {
            X x = c.result.push("task").attr("id", t.id).attr("service", t.service);
            x.add("state", t.state);
            x.add("error", t.error);
            x.add("sub-operations", t.steps.size());
            x.add("sub-operations-completed", t.completed);
            x.add("failed-sub-operations", t.failed);
            for (String f : t.failures) {
                x.add("failure", f);
            }
            x.add(t.args.copy());
        }
    }

    /**
     * asset.query :action pipe &lt;service name="S"&gt;args&lt;/service&gt;: S is called for each
     * matched asset with its args and :id. :stoponerror false lets the rest go on after a failure.
     */
    private static void pipe(Call c, List<Asset> matched) throws Exception {
        X svc = c.args.child("service");
        if (svc == null || svc.attrs.get("name") == null) {
            throw new Store.Ex("server", "asset.query :action pipe: missing argument 'service'");
        }
        String name = svc.attrs.get("name");
        List<Step> steps = new ArrayList<>();
        for (Asset a : matched) {
            X args = new X("args");
            for (X k : svc.children) {
                args.add(k.copy());
            }
            args.add("id", a.id);
            steps.add(() -> c.server.call(c.session, name, args, null, null));
        }
        run(steps, c.bool("stoponerror", true));
    }
}
