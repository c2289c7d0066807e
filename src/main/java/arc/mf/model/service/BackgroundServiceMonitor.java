/*
 * Polls a background service's state on a shared timer and passes each decoded state to a handler.
 * execute schedules the timer task, and each tick issues one describe call. The reply or failure
 * clears the pending request, and a finished, null or failed reply cancels polling. All state
 * changes happen under this monitor's lock, and a check on the task's identity lets replies from
 * an earlier execute be ignored.
 */
package arc.mf.model.service;

import arc.mf.desktop.server.ServiceCall;
import arc.mf.desktop.server.ServiceResponseHandler;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Polls a background service (service.background.describe :id N) and hands each state to the
 * handler, until the service has finished, a poll fails, or cancel() is called.
 */
public class BackgroundServiceMonitor {

    /**
     * One daemon timer thread is shared by every monitor, so polling never keeps the JVM alive on
     * its own.
     */
    private static final Timer TIMER = new Timer("Background service monitor", true);

    private long _id;
    private BackgroundServiceMonitorHandler _h;
    private TimerTask _task;
    private ServiceCall _request;

    public BackgroundServiceMonitor(long id, BackgroundServiceMonitorHandler h) {
        _id = id;
        _h = h;
    }

    /**
     * Starts polling at once, then every periodMs.
     */
    public synchronized void execute(int periodMs) {
        // Any earlier task and pending request are stopped first, so one monitor never runs two
        // polling schedules at once.
        cancel();
        _task = new TimerTask() {

            @Override
            public void run() {
                check();
            }
        };
        // A period of zero or less makes Timer.schedule throw IllegalArgumentException.
        TIMER.schedule(_task, 0, periodMs);
    }

    public synchronized void cancel() {
        if (_task != null) {
            _task.cancel();
            _task = null;
        }
        if (_request != null) {
            _request.abort();
            _request = null;
        }
    }

    private synchronized void check() {
        // A poll still in flight is not overlapped.
        if (_task == null || _request != null) {
            return;
        }
        // Captured so the reply can tell whether polling was cancelled or restarted while the call
        // was running.
        final TimerTask task = _task;
        String args;
        try {
            XmlStringWriter w = new XmlStringWriter();
            w.add("id", _id);
            args = w.document();
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
        _request = new ServiceCall("service.background.describe");
        _request.setArguments(args);
        _request.setResponseHandler(new ServiceResponseHandler() {

            @Override
            public void response(XmlDoc.Element xe) throws Throwable {
                BackgroundService bs;
                synchronized (BackgroundServiceMonitor.this) {
                    _request = null;
                    // A reply for a cancelled or replaced task is dropped without calling the
                    // handler.
                    if (_task != task) {
                        return;
                    }
                    bs = xe == null ? null : new BackgroundService(xe);
                    if (bs == null || bs.finished()) {
                        cancel();
                    }
                }
                // The handler is called outside the lock, so a slow handler does not hold up the
                // timer or other callers waiting on this monitor.
                if (bs != null) {
                    _h.checked(bs);
                }
            }

            @Override
            public boolean failed(Throwable t) {
                synchronized (BackgroundServiceMonitor.this) {
                    _request = null;
                    if (_task == task) {
                        cancel();
                    }
                }
                return false;
            }
        });
        _request.execute();
    }

}
