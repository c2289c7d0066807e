/*
 * Future for a single ObjectRef resolve. The reference completes it through resolvedObject or
 * errorResolving, and cancelling it goes back to the reference with the queue entry _qr, which is
 * null when this request owns the call in flight.
 */
package arc.mf.object;

import arc.mf.client.future.AbortableFuture;
import arc.mf.client.future.FutureAbortListener;

public class ObjectResolveRequest<T> extends AbortableFuture<T> {

    private ObjectRef<T> _or;
    private Object _qr;

    protected ObjectResolveRequest(ObjectRef<T> or, Object qr) {
        _or = or;
        _qr = qr;
    }

    protected void setQueueRequest(Object qr) {
        _qr = qr;
    }

    public ObjectLock lock() {
        return _or.lock();
    }

    public void cancel() {
        _or.cancel(_qr);
    }

    @Override
    protected void doAbortFutureWork(FutureAbortListener l) throws Throwable {
        _or.cancel(_qr);
        l.aborted(FutureAbortListener.Outcome.ABORTED, null);
    }

    /**
     * Nothing to do here, because the reference's reply sets the result.
     */
    @Override
    protected void doFutureWork() throws Throwable {
        
    }

    protected void resolvedObject(T o) {
        setResult(o);
    }

    public void errorResolving(Throwable se) {
        setError(se);
    }

    public void errorResolving(Throwable se, boolean reportUnhandled) {
        setError(se, reportUnhandled);
    }
}
