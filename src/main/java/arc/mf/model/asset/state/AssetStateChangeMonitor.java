/*
 * Polls the server every two seconds for the server clock times of monitored assets and notifies
 * each asset's listener when that time changes. add registers a State holding the asset, its last
 * known time and its listener in a shared static list, and the first call starts a single timer.
 * The returned monitor removes that entry on cancel or re-resolves the asset on current. Each tick
 * calls checkNow, which gathers the unique ids of entries not being re-resolved, sends them in one
 * asset.server.time call, and passes each returned time to the matching entries. terminate stops
 * the timer and drops the list, after which add starts a new timer and list.
 */
package arc.mf.model.asset.state;

import arc.exception.ThrowableUtil;
import arc.mf.client.future.Future;
import arc.mf.client.future.FutureResultOrError;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.UnhandledException;
import arc.mf.desktop.server.ServiceCall;
import arc.mf.desktop.server.ServiceResponseHandler;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class AssetStateChangeMonitor {

    /**
     * Used both as the delay before the first check and as the interval between checks.
     */
    private static final int PERIOD = 2000; // in milliseconds

    /**
     * One entry per registration; several entries may share the same asset id.
     */
    private static class State {
        private AssetRef _a;
        /**
         * Last seen server clock time, or -1 when the asset was unresolved at registration and no
         * time has been seen since.
         */
        private long _stime;
        private StateChangeListener _l;
        // Set while the current asset is being resolved; such assets are
        // left out of the periodic server time check.
        private boolean _updating;

        public State(AssetRef a, StateChangeListener l) {
            _a = a;
            if (a.resolved()) {
                _stime = a.referent().serverClockTime();
            } else {
                _stime = -1;
            }
            _l = l;
        }

        public boolean updating() {
            return _updating;
        }

        public long id() {

            return _a.id();

        }

        public AssetRef asset() {

            return _a;

        }

        /**
         * Clears the cached asset and resolves it again, marking the entry as updating so polls
         * skip it until the resolve succeeds or fails; on success the new time is stored without
         * notifying the listener.
         */
        public Future<Asset> current() throws Throwable {

            _a.reset();

            _updating = true;
            return _a.resolveInFuture().then(new FutureResultOrError<Asset>() {

                @Override
                public void result(Asset a) throws Throwable {
                    _stime = a.serverClockTime();
                    _updating = false;

                }

                @Override
                public boolean error(Throwable e) {
                    _updating = false;
                    return false;

                }

            });

        }

        /**
         * An equal time means no change and no notification. The first time seen is only stored;
         * a different time after it is stored, then the listener is notified.
         */
        public void checkIfModified(long stime) throws Throwable {

            if (_stime == stime) {
                return;
            }

            // If this is the first listing then set the stime
            if (_stime == -1) {
                _stime = stime;
                return;
            }

            // For example, with 100 stored and 250 seen, 250 is kept and the listener is told
            // once; the next poll returning 250 then stops at the equality check.
            _stime = stime;
            _l.notifyOfChangeInState();

        }

        public void modified() throws Throwable {

            _l.notifyOfChangeInState();

        }

    }

    /**
     * Shared by all monitors and null until initialize and after terminate; copy-on-write so the
     * timer thread can iterate while add or cancel changes it.
     */
    private static List<State> _assets = null;
    private static Timer _t = null;
    /**
     * Set while a server time request is outstanding, so overlapping ticks or checkNowIf calls do
     * not send a second request; both response handlers clear it.
     */
    private static boolean _checking = false;

    private static void initialize() {

        // Only one timer exists at a time; later calls reuse it.
        if (_t != null) {
            return;
        }

        if (_assets == null) {
            _assets = new CopyOnWriteArrayList<State>();
        }

        TimerTask tt = new TimerTask() {
            public void run() {
                // checkNow may throw, which a TimerTask's run cannot declare, so it is passed as a
                // RunnableWithError.
                ThrowableUtil.runWithError("AssetStateChangeMonitor timer task",
                        new ThrowableUtil.RunnableWithError() {

                            @Override
                            public void run() throws Throwable {
                                checkNow();

                            }

                        });
            }
        };

        _t = new Timer();
        // Fixed-rate scheduling: the first tick comes after 2000 ms, then one every 2000 ms.
        _t.scheduleAtFixedRate(tt, PERIOD, PERIOD);

    }

    /**
     * The same asset may be added many times; each call gets its own entry and its own
     * notifications.
     */
    public static AssetStateMonitor add(AssetRef a, StateChangeListener l) {
        initialize();

        final State s = new State(a, l);

        _assets.add(s);
        AssetStateMonitor m = new AssetStateMonitor() {

            public void cancel() {
                // Removes only this registration's entry; others for the same asset stay.
                _assets.remove(s);
            }

            public Future<Asset> current() throws Throwable {
                return s.current();
            }
        };

        return m;
    }

    public static void terminate() {

        if (_assets == null) {
            return;
        }

        // The guard tests _assets rather than _t; initialize sets both and this method clears
        // both.
        _t.cancel();
        _t = null;
        _assets = null;

    }

    public static void checkNowIf(Asset a) throws Throwable {

        checkNowIf(a.id());

    }

    public static void checkNowIf(AssetRef a) throws Throwable {

        checkNowIf(a.id());

    }

    /**
     * A match triggers a check of all monitored assets, not just this id, and only once even if
     * several entries share the id.
     */
    public static void checkNowIf(long id) throws Throwable {

        if (_assets == null) {
            return;
        }

        // Check if the asset is being monitored and call
        // checkNow if it is.
        for (State s : _assets) {
            if (s.asset().id() == id) {
                checkNow();
                break;
            }
        }

    }

    public static void checkNow() throws Throwable {
        if ((_assets == null) || (_assets.isEmpty())) {
            return;
        }

        // Returns while a request is outstanding, so a check asked for in that time waits for the
        // next tick.
        if (_checking) {
            return;
        }

        _checking = true;
        XmlStringWriter w = new XmlStringWriter();
        // A TreeSet, so an asset monitored twice is sent once, in ascending id order.
        Set<Long> ids = uniqueIdsToCheck();
        try {
            for (Long id : ids) {
                w.add("id", id.longValue());
            }
        } catch (Throwable t) {
            UnhandledException.report("Checking asset state change.", t);
        }

        // The request is still made when every entry is updating and no ids were added.
        ServiceCall sc = new ServiceCall("asset.server.time");
        sc.setArguments(w.document());
        sc.setResponseHandler(new ServiceResponseHandler() {

            @Override
            public void response(XmlDoc.Element xe) throws Throwable {
                // Each stime element carries the asset id in its id attribute and the time as its
                // value. An error is reported per element, so the others are still checked and
                // _checking is still cleared.
                List<XmlDoc.Element> ses = xe.elements("stime");
                if (ses != null) {
                    for (XmlDoc.Element se : ses) {
                        try {
                            long id = se.longValue("@id");
                            long time = se.longValue();
                            check(id, time);
                        } catch (Throwable t) {
                            UnhandledException.report("Checking asset state change.", t);
                        }
                    }
                }
                _checking = false;

            }

            @Override
            public boolean failed(Throwable t) {
                // Clearing the flag here lets the next tick send a new request after a failure.
                _checking = false;
                return true;

            }

        });
        // _checking stays set until one of the two handlers above runs.
        sc.execute();

    }

    /**
     * Entries being re-resolved by current are left out, since their stored time is about to be
     * replaced.
     */
    private static Set<Long> uniqueIdsToCheck() {

        Set<Long> ids = new TreeSet<Long>();
        // The field is read once into a local, so the loop works on one list even if terminate
        // sets the field to null meanwhile.
        List<State> assets = _assets;
        if (assets == null) {
            return ids;
        }

        for (State s : assets) {

            if (!s.updating()) {
                ids.add(s.asset().id());
            }

        }
        return ids;

    }

    private static void check(long id, long time) throws Throwable {

        if (_assets == null) {
            return;
        }

        List<State> assets = _assets;
        if (assets == null) {
            return;
        }

        // Check if the item is being monitored, then check its time.
        for (State s : assets) {
            // Every entry with this id is checked, so each listener of a shared asset is notified.
            if (s.asset().id() == id) {
                s.checkIfModified(time);
            }
        }

    }

    /**
     * Notifies every listener of the asset straight away, without asking the server or changing
     * the stored time.
     */
    public static void modified(long id) throws Throwable {

        if (_assets != null) {
            for (State s : _assets) {
                if (s.id() == id) {
                    s.modified();
                }
            }
        }

    }

}
