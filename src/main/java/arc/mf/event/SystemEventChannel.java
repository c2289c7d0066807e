/*
 * Polls the server for system events and hands them to registered subscribers. subscribe registers
 * with the server and, once it answers, starts a timer that calls checkNow every five seconds;
 * unsubscribe stops it. checkNow gathers every subscriber's filters into one system.events.next
 * request. SystemEventRegistry turns the response into SystemEvent objects, which go to each
 * subscriber whose filters match. Callers and the timer thread share the subscriber list, so it is
 * only touched under its own lock or through a copied snapshot.
 */
package arc.mf.event;

import arc.mf.desktop.server.ServiceCall;
import arc.mf.desktop.server.ServiceResponseHandler;
import arc.mf.desktop.server.Session;
import arc.xml.XmlDoc.Element;
import arc.xml.XmlStringWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class SystemEventChannel {

    /**
     * Set only after the server accepts the subscription and the timer is running, so a second
     * subscribe does not start another timer.
     */
    private static volatile boolean _subscribed = false;
    private static volatile boolean _checking = false;
    private static Timer _t = null;
    /**
     * Counter for poll batches; every event from one response gets the same id, then the counter
     * moves on.
     */
    private static long _id = 1;

    private static List<Subscriber> _subscribers = new LinkedList<Subscriber>();

    public static void subscribe() {
        if (_subscribed) {
            return;
        }
        ServiceCall sc = new ServiceCall("system.events.subscribe");
        sc.setResponseHandler(new ServiceResponseHandler() {
            @Override
            public void response(Element re) throws Throwable {
                // Checked again because two subscribe calls made before the first reply would
                // otherwise each start a timer.
                if (_subscribed) {
                    return;
                }
                TimerTask tt = new TimerTask() {
                    @Override
                    public void run() {
                        // Errors are swallowed because an exception escaping a TimerTask ends the
                        // Timer's thread, and with it all later polls.
                        try {
                            checkNow();
                        } catch (Throwable e) {
                        }
                    }
                };
                _t = new Timer();
                _t.scheduleAtFixedRate(tt, 5000, 5000);
                _subscribed = true;
            }

            @Override
            public boolean failed(Throwable t) {
                t.printStackTrace();
                return false;
            }
        });
        sc.execute();
    }

    public static void unsubscribe(boolean sessionIsActive) {
        if (!_subscribed) {
            return;
        }
        // With a live session the server is told first, and local state is cleared only on its
        // reply; without one the timer is stopped at once.
        if (sessionIsActive) {
            ServiceCall sc = new ServiceCall("system.events.unsubscribe");
            sc.setResponseHandler(new ServiceResponseHandler() {
                @Override
                public void response(Element re) throws Throwable {
                    _t.cancel();
                    _t = null;
                    _subscribed = false;
                    // Reset so the next subscribe starts with no poll marked as running.
                    _checking = false;
                }

                @Override
                public boolean failed(Throwable t) {
                    return false;
                }
            });
            sc.execute();
        } else {
            _t.cancel();
            _t = null;
            _subscribed = false;
            _checking = false;
        }
    }

    /**
     * Null is ignored and returns null; otherwise s is returned so the caller can keep it for
     * remove. Adding the same subscriber twice lists it twice.
     */
    public static Subscriber add(Subscriber s) {

        if (s == null) {
            return null;
        }

        synchronized (_subscribers) {
            _subscribers.add(s);
        }
        return s;
    }

    public static void remove(Subscriber s) {

        if (s == null) {
            return;
        }
        synchronized (_subscribers) {
            _subscribers.remove(s);
        }
    }

    /**
     * Copies the list under the lock so polling and delivery can iterate without holding it, and
     * so subscribers may add or remove themselves from inside process.
     */
    private static List<Subscriber> subscribers() {
        synchronized (_subscribers) {
            return new ArrayList<Subscriber>(_subscribers);
        }
    }

    public static void checkNow() throws Throwable {
        if (_subscribers.isEmpty()) {
            return;
        }
        // Keeps polls from overlapping; it is cleared when the response or failure arrives, or
        // straight away when nothing is selected.
        if (_checking) {
            return;
        }
        _checking = true;

        boolean haveSelection = false;

        XmlStringWriter w = new XmlStringWriter();

        List<Subscriber> subs = subscribers();
        // Subscribers with null or empty filter lists add nothing; if every subscriber is like
        // that, no request is sent.
        for (int i = 0; i < subs.size(); i++) {
            Subscriber s = subs.get(i);
            List<Filter> filters = s.systemEventFilters();
            if (filters == null || filters.isEmpty()) {
                continue;
            }
            haveSelection = true;
            for (int j = 0; j < filters.size(); j++) {
                Filter filter = filters.get(j);
                w.push("select");
                w.add("type", filter.type());
                // A filter of type asset with object 12 and descend true writes a select holding a
                // type element with asset and an object element 12 with a descend attribute of
                // true. Without an object only the type is written and descend is ignored.
                if (filter.object() != null) {
                    if (filter.descend()) {
                        w.add("object", new String[] { "descend", "true" }, filter.object());
                    } else {
                        w.add("object", filter.object());
                    }
                }
                w.pop();
            }
        }

        if (haveSelection) {
            ServiceCall sc = new ServiceCall("system.events.next");
            sc.setArguments(w.document());
            sc.setResponseHandler(new ServiceResponseHandler() {
                @Override
                public void response(Element xe) throws Throwable {
                    _checking = false;
                    if (xe != null) {
                        Collection<Element> ees = xe.elements("event");
                        if (ees != null) {
                            // One id per response, shared by every event in it.
                            long sid = _id++;
                            List<SystemEvent> ses = new Vector<SystemEvent>(ees.size());
                            for (Element ee : ees) {
                                SystemEvent se = SystemEventRegistry.instantiate(ee);
                                // Events whose type has no registered factory come back null and
                                // are dropped.
                                if (se != null) {
                                    se.setId(sid);
                                    ses.add(se);
                                }
                            }
                            processSystemEvents(ses);
                        }
                    }
                }

                @Override
                public boolean failed(Throwable t) {
                    _checking = false;
                    if (Session.haveSession()) {
                        return false;
                    }
                    return true;
                }
            });
            sc.execute();
        } else {
            _checking = false;
        }
    }

    private static void processSystemEvents(List<SystemEvent> events) throws Throwable {
        for (int i = 0; i < events.size(); i++) {
            SystemEvent se = events.get(i);
            deliverEventToSubscribers(se);
        }
    }

    /**
     * Filters are read again here, so they may differ from those sent in the poll. A subscriber
     * gets the event at most once, at its first matching filter. An exception from process stops
     * delivery of this event and of all later events in the batch.
     */
    private static void deliverEventToSubscribers(SystemEvent se) throws Throwable {
        List<Subscriber> subs = subscribers();
        for (int i = 0; i < subs.size(); i++) {
            Subscriber s = subs.get(i);

            List<Filter> filters = s.systemEventFilters();
            if (filters == null) {
                continue;
            }
            for (int j = 0; j < filters.size(); j++) {
                Filter filter = filters.get(j);
                if (se.matches(filter)) {
                    s.process(se);
                    break;
                }
            }
        }
    }
}
