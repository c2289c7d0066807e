package arc.mf.object;

import arc.mf.desktop.server.ServiceCall;
import arc.mf.desktop.server.ServiceResponseHandler;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;
import arc.xml.XmlWriter;

/**
 * A message whose service runs in the background on the server. It is sent as
 * <code>service.execute :background true &lt;service name="S"&gt;args&lt;/service&gt;</code>, and
 * the reply's <code>id</code> (the background service id) goes to the response handler. The
 * background service is destroyed with <code>service.background.destroy :id N</code>.
 */
public abstract class BackgroundObjectMessage {

    private ServiceCall _request;
    private Long _id;

    public void send(final BackgroundObjectMessageResponse rh) throws Throwable {
        cancel();
        XmlStringWriter w = new XmlStringWriter();
        w.add("background", true);
        w.push("service", new String[] { "name", messageServiceName() });
        messageServiceArgs(w);
        w.pop();
        final ServiceCall sc = new ServiceCall("service.execute");
        sc.setArguments(w.document());
        sc.setResponseHandler(new ServiceResponseHandler() {

            @Override
            public void response(XmlDoc.Element xe) throws Throwable {
                _request = null;
                _id = xe == null ? null : xe.longValue("id", null);
                if (rh != null) {
                    rh.responded(_id);
                }
            }

            @Override
            public boolean failed(Throwable t) {
                _request = null;
                return false;
            }
        });
        _request = sc;
        sc.execute();
    }

    /**
     * Cancels the send in progress, if any. A background service already started keeps running.
     */
    public void cancel() {
        if (_request != null) {
            _request.abort();
            _request = null;
        }
    }

    /**
     * Destroys the background service started by this message, if any.
     */
    public void destroy() {
        cancel();
        if (_id != null) {
            destroy(_id);
            _id = null;
        }
    }

    public static void destroy(long id) {
        XmlStringWriter w = new XmlStringWriter();
        try {
            w.add("id", id);
            new ServiceCall("service.background.destroy").setArguments(w.document()).execute();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    protected abstract void messageServiceArgs(XmlWriter w) throws Throwable;

    protected abstract String messageServiceName();

    protected abstract String objectTypeName();

    protected abstract String idToString();

}
