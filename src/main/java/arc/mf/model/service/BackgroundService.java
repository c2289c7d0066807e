package arc.mf.model.service;

import arc.mf.desktop.server.ServiceCall;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.Collection;

/**
 * State of a service running in the background on the server, from service.background.describe:
 * <code>task</code> with <code>@id</code>, <code>state</code>
 * (pending|executing|completed|failed|aborted), <code>error</code>,
 * <code>sub-operations-completed</code>, <code>failed-sub-operations</code> and
 * <code>failure*</code> (a stack trace each). Given the whole reply, its <code>task</code> is read.
 */
public class BackgroundService {

    private long _id;
    private String _state;
    private String _error;
    private long _completed;
    private long _failures;
    private Collection<String> _stacks;

    public BackgroundService(XmlDoc.Element xe) throws Throwable {
        XmlDoc.Element te = xe.element("task");
        if (te != null) {
            xe = te;
        }
        _id = xe.longValue("@id", -1);
        _state = xe.stringValue("state", "pending");
        _error = xe.value("error");
        _completed = xe.longValue("sub-operations-completed", 0);
        _failures = xe.longValue("failed-sub-operations", 0);
        _stacks = xe.values("failure");
    }

    public long id() {
        return _id;
    }

    public String state() {
        return _state;
    }

    public boolean executing() {
        return _state.equals("executing");
    }

    public boolean aborted() {
        return _state.equals("aborted");
    }

    public boolean failed() {
        return _state.equals("failed");
    }

    /**
     * True once the service has stopped: completed, failed or aborted.
     */
    public boolean finished() {
        return _state.equals("completed") || failed() || aborted();
    }

    public String error() {
        return _error;
    }

    public long numberSubOperationsCompleted() {
        return _completed;
    }

    public long numberOfFailures() {
        return _failures;
    }

    /**
     * Null when there are none.
     */
    public Collection<String> failureStackTraces() {
        return _stacks;
    }

    /**
     * Asks the server to abort the background service (service.background.abort).
     */
    public static void abort(long id) {
        try {
            XmlStringWriter w = new XmlStringWriter();
            w.add("id", id);
            new ServiceCall("service.background.abort").setArguments(w.document()).execute();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
