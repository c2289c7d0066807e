/*
 * Adds a membership test to an ordered collection reference. A cached entry answers true at once,
 * and an entry that isMember rejects answers false at once. Any other entry is checked with a
 * service call whose name and XML arguments come from the subclass, and the reply is parsed by
 * contains(xe, entry). The answer goes to the handler asynchronously in that case.
 */
package arc.mf.object;

import arc.mf.client.ServiceContext;
import arc.mf.desktop.server.ServiceCall;
import arc.mf.desktop.server.ServiceResponseHandler;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.List;

public abstract class OrderedSetRef<T> extends OrderedCollectionRef<T> {

    public OrderedSetRef() {
    }

    public OrderedSetRef(List<T> members) {
        super(members);
    }

    /**
     * Checks whether the target collection contains an entry identical to the
     * one specified, asking the server if the entry is not cached.
     * 
     * @param entry
     * @param ch
     * @throws Throwable
     */
    public void contains(final T entry, final CollectionContainsHandler<T> ch) throws Throwable {

        if (super.cached(entry)) {
            ch.contains(entry, true);
            return;
        }
        if (!isMember(entry)) {
            ch.contains(entry, false);
            return;
        }
        XmlStringWriter w = new XmlStringWriter();
        containsServiceArgs(w, entry);
        new ServiceContext("Checking membership for " + idToString());
        final String svcName = containsServiceName();
        final String args = w.document();
        ServiceCall sc = new ServiceCall(svcName);
        sc.setArguments(args);
        sc.setResponseHandler(new ServiceResponseHandler() {

            @Override
            public void response(XmlDoc.Element xe) throws Throwable {

                // A null reply leaves ch uncalled.
                if (xe == null) {
                    return;
                }
                ch.contains(entry, contains(xe, entry));
            }

            // Failures are not claimed here, and ch is never called.
            @Override
            public boolean failed(Throwable t) {

                return false;
            }

        });
        sc.execute();
    }

    /**
     * The default accepts every entry, so each uncached entry goes to the server.
     */
    protected boolean isMember(T entry) {
        return true;
    }

    protected abstract void containsServiceArgs(XmlStringWriter w, T entry) throws Throwable;

    protected abstract String containsServiceName();

    /**
     * Reads the membership answer from the service reply for the given entry.
     */
    protected abstract boolean contains(XmlDoc.Element xe, T entry) throws Throwable;
}
