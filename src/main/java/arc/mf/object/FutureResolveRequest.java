/*
 * Adapts an ObjectRef resolve to an abortable future. Running the future starts the resolve,
 * optionally taking an exclusive lock, and passes itself as both resolve handler and service error
 * handler. A resolved object becomes the future's result, and a service error becomes its error.
 * When locking, leave releases the reference's lock.
 */
package arc.mf.object;

import arc.mf.client.future.AbortableFuture;
import arc.mf.client.future.FutureAbortListener;
import arc.mf.session.ServiceErrorHandler;

public class FutureResolveRequest<T> extends AbortableFuture<T> implements ObjectResolveHandler<T>, ServiceErrorHandler {

    private ObjectRef<T> _or;
    private ObjectResolveRequest<T> _rr;
    private boolean _lock;

    public FutureResolveRequest(ObjectRef<T> or) {

        this(or, false);
    }

    public FutureResolveRequest(ObjectRef<T> or, boolean lock) {

        _or = or;
        _lock = lock;
    }

    @Override
    public boolean isExclusive() {

        return _lock;
    }

    @Override
    public void leave() throws Throwable {

        if (_lock) {
            if (_or != null) {
                this._or.lock().release();
            }
        }
    }

    public ObjectLock lock() {

        // Null until doFutureWork has issued the request.
        if (_rr == null) {
            return null;
        }
        return _rr.lock();
    }

    @Override
    protected void doAbortFutureWork(FutureAbortListener l) throws Throwable {

        if (_rr != null) {
            _rr.abort(l);
        } else {
            // Nothing has been sent yet, so the abort is reported as done straight away.
            l.aborted(FutureAbortListener.Outcome.ABORTED, null);
        }
    }

    @Override
    protected void doFutureWork() throws Throwable {

        // The request is started only once; later runs keep the existing request.
        if (_rr == null) {
            if (_lock) {
                _rr = _or.resolveAndLock(this, this);
            } else {
                _rr = _or.resolve(this, this);
            }
        }
    }

    @Override
    public void resolved(T o) {

        this.setResult(o);
    }

    @Override
    public boolean handle(String context, String service, String args, int nbOutputs, Throwable se) {

        this.setError(context, se);
        return true;
    }

}
