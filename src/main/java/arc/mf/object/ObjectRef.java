/*
 * Keeps a local copy of a server-side object and fetches it with a service call whose name and XML
 * arguments come from the subclass; instantiate turns the reply into the object. Only one call
 * runs at a time: a resolve that arrives while _request is set is queued, and the queue is
 * replayed in order when the reply or failure arrives, so each queued resolve either gets the
 * cached object or starts a new call. A lock resolve clears the cached object unless the
 * ObjectLock is acquired, and the reply grants the lock. Static helpers run a resolve or other
 * operation over a list of references and report every referent once all succeed, or null on the
 * first failure.
 */
package arc.mf.object;

import arc.mf.client.ServerClient;
import arc.mf.client.ServerRoute;
import arc.mf.client.exception.NotFoundException;
import arc.mf.client.future.Future;
import arc.mf.client.future.HasFuture;
import arc.mf.client.util.ActionListener;
import arc.mf.desktop.server.ServiceCall;
import arc.mf.desktop.server.ServiceResponseHandler;
import arc.mf.object.lock.LockToken;
import arc.mf.session.ServiceErrorHandler;
import arc.utils.Transform;
import arc.utils.Transformer;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.ArrayList;
import java.util.List;

import util.IncompleteImplementationException;

/**
 * Local reference of a server-side object.
 * 
 * @param <T>
 *            type of the referent object.
 */
public abstract class ObjectRef<T> implements HasFuture<T> {

    /**
     * Claims every failure as handled, so resolveIgnoreError reports the error to the future with
     * reportUnhandled false.
     */
    public static final ServiceErrorHandler IGNORE_ERROR_HANDLER = new ServiceErrorHandler() {

        @Override
        public boolean handle(String context, String service, String args, int nbOutputs, Throwable se) {

            return true;
        }
    };

    /**
     * Claims only not-found failures; any other error falls through to errorResolving(t) with
     * default reporting.
     */
    public static final ServiceErrorHandler IGNORE_NOT_FOUND_HANDLER = new ServiceErrorHandler() {

        @Override
        public boolean handle(String context, String service, String args, int nbOutputs, Throwable se) {

            return NotFoundException.is(se);
        }
    };

    /**
     * Outputs that receive attachment data; only resolveInFuture(out) sets them and nothing clears
     * them, so later resolves on this reference send the same output.
     */
    private List<ServerClient.Output> _outputs;

    /**
     * Cached referent; null means unresolved, which is what resolved() tests.
     */
    private T _obj;
    /**
     * Call in flight; while it is non-null, new resolves are queued instead of sent.
     */
    private ServiceCall _request;
    /**
     * Created on the first lock resolve; reset releases it and drops it.
     */
    private ObjectLock _lock;
    /**
     * Resolves waiting for the current call; created on first use and detached as a whole by
     * replay or cancel.
     */
    private List<QueuedRequest<T>> _queued;

    public ObjectRef() {
        _obj = null;
        _request = null;
        _lock = null;
        _queued = null;
    }

    public ObjectRef(T obj) {
        _obj = obj;
        _request = null;
        _lock = null;
        _queued = null;
    }

    public boolean resolved() {
        if (_obj == null) {
            return false;
        }
        return true;
    }

    public boolean needToResolve() {
        return needToResolve(false);
    }

    /**
     * With lock true, a resolved object still needs resolving until the lock is acquired, which
     * matches resolve clearing _obj in that case.
     */
    public boolean needToResolve(boolean lock) {
        if (!resolved()) {
            return true;
        }
        if (lock) {
            if (_lock == null || !_lock.acquired()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the referent.
     * 
     * @return referent, or <code>null</code> if it hasn't been resolved.
     */
    public T referent() {
        return _obj;
    }

    @Override
    public Future<? extends T> future() {
        return resolveInFuture();
    }

    /**
     * Returns a future that resolves the object.
     * 
     * @return the future.
     */
    public Future<T> resolveInFuture() {

        return new FutureResolveRequest<T>(this);
    }

    /**
     * Returns a future that will resolve the object, sending the service
     * output to the {@link ServerClient.Output} 'out'.
     * 
     * @param out
     *            an {@link ServerClient.Output} receiving the attachment data.
     * @return the future.
     */
    public Future<T> resolveInFuture(ServerClient.Output out) {

        // Replaces any earlier list; it holds a single output because resolve rejects more than
        // one.
        _outputs = new ArrayList<ServerClient.Output>(1);
        _outputs.add(out);
        return resolveInFuture();
    }

    /**
     * Returns a future that resolves the object and places a lock on it.
     * 
     * @return the future.
     */
    public Future<T> resolveAndLockInFuture() {
        return new FutureResolveRequest<T>(this, true);
    }

    public ObjectResolveRequest<T> resolve() throws Throwable {
        return resolve((ObjectResolveHandler<T>) null);
    }

    public ObjectResolveRequest<T> resolve(ObjectResolveHandler<T> rh) throws Throwable {
        return resolve(false, rh, (ServiceErrorHandler) null);
    }

    public ObjectResolveRequest<T> resolveIgnoreError(ObjectResolveHandler<T> rh) throws Throwable {
        return resolve(false, rh, ObjectRef.IGNORE_ERROR_HANDLER);
    }

    public ObjectResolveRequest<T> resolve(ObjectResolveHandler<T> rh, ServiceErrorHandler seh) throws Throwable {
        return resolve(false, rh, seh);
    }

    public ObjectResolveRequest<T> resolveAndLock(ObjectResolveHandler<T> rh) throws Throwable {
        return resolve(true, rh, (ServiceErrorHandler) null);
    }

    public ObjectResolveRequest<T> resolveAndLock(ObjectResolveHandler<T> rh, ServiceErrorHandler seh) throws Throwable {
        return resolve(true, rh, seh);
    }

    /**
     * Public entry points pass rr as null so that a new request is made; replay passes the queued
     * request back in.
     */
    protected ObjectResolveRequest<T> resolve(boolean lock, ObjectResolveHandler<T> rh, ServiceErrorHandler seh)
            throws Throwable {
        return resolve(null, lock, rh, seh);
    }

    /**
     * Synchronized with replayQueued, which is called from the reply, so queueing against _request
     * and replay don't interleave.
     */
    private synchronized ObjectResolveRequest<T> resolve(ObjectResolveRequest<T> rr, boolean lock,
            ObjectResolveHandler<T> rh, ServiceErrorHandler seh) throws Throwable {
        // Call in flight: store the arguments in a QueuedRequest and return a request tied to it,
        // so that its cancel can take the entry off the queue before replay.
        if (_request != null) {
            if (_queued == null) {
                _queued = new ArrayList<QueuedRequest<T>>(2);
            }
            QueuedRequest<T> qr = new QueuedRequest<T>(lock, rh, seh);
            _queued.add(qr);
            ObjectResolveRequest<T> orr = rr == null ? new ObjectResolveRequest<T>(this, qr) : rr;
            qr.setResolveRequest(orr);
            // When replay queues again (rr non-null), the existing request is relinked to the new
            // entry so that its cancel targets that entry.
            if (rr != null) {
                orr.setQueueRequest(qr);
            }
            return orr;
        }
        // For example, a plain resolve caches the object; a later lock resolve with no acquired
        // lock clears _obj, so the server is asked again with lock arguments.
        if (lock) {
            if (_lock == null) {
                _lock = new ObjectLock();
            }
            if (!_lock.acquired()) {
                /*
                 * resolve the object referent if lock is not acquired.
                 */
                _obj = null;
            }
        }
        // Cache hit: the handler and the future get the object at once, and no call is sent.
        if (_obj != null) {
            ObjectResolveRequest<T> orr = rr == null ? new ObjectResolveRequest<T>(this, null) : rr;
            if (rh != null) {
                rh.resolved(_obj);
            }
            orr.resolvedObject(_obj);
            return orr;
        }
        cancel();
        XmlStringWriter w = new XmlStringWriter();
        // Lock arguments are used only when locking is supported; otherwise a lock resolve sends
        // plain arguments and the reply grants a null token.
        if (lock && _lock != null && supportLocking()) {
            resolveServiceArgs(w, true);
        } else {
            resolveServiceArgs(w);
        }
        final ObjectResolveRequest<T> orr = rr == null ? new ObjectResolveRequest<T>(this, null) : rr;
        // Passed with svcName, args and nbOutputs to the error handler so that it can identify the
        // failed call.
        final String context = "Resolving " + referentTypeName() + " " + idToString();
        final String svcName = resolveServiceName();
        final int nbOutputs = numberOfOutputs();
        _request = new ServiceCall(svcName);
        final String args = w.document();
        _request.setArguments(args);

        // Zero or one output is handled; more throws an unchecked exception before the call is
        // executed.
        if (numberOfOutputs() > 1) {
            IncompleteImplementationException.throwUnchecked("Multiple outputs not implemented");
        }

        if (numberOfOutputs() == 1) {
            _request.setOutput(outputs().get(0));
        }

        _request.setResponseHandler(new ServiceResponseHandler() {

            @Override
            public void response(XmlDoc.Element xe) throws Throwable {

                // Cleared first, so that resolves made from the handlers below, and the replay,
                // hit the cache or start a call instead of being queued.
                _request = null;
                // Null reply: the handler gets null, which MultiObjectResolver counts as a
                // failure; queued resolves are still replayed.
                if (xe == null) {
                    if (rh != null) {
                        rh.resolved(null);
                    }
                    replayQueued();
                    return;
                }
                _obj = instantiate(xe);
                // Only a lock resolve is granted the lock (a plain one may follow a refused lock).
                // Without locking support it is granted with a null token.
                if (lock && _lock != null) {
                    if (supportLocking()) {
                        LockToken lt = instantiateLockToken(xe);
                        _lock.grant(lt);
                    } else {
                        _lock.grant(null);
                    }
                }
                if (rh != null) {
                    rh.resolved(_obj);
                }
                orr.resolvedObject(_obj);
                replayQueued();
            }

            @Override
            public boolean failed(Throwable t) {

                // Cleared as in response(), so later resolves are not queued behind a failed call.
                _request = null;
                // If seh claims the error, the future gets it with reportUnhandled false;
                // otherwise default reporting applies. Either way the queue is replayed, and since
                // _obj is still null the first replayed resolve sends a new call and the rest
                // queue behind it.
                if (seh != null) {
                    if (seh.handle(context, svcName, args, nbOutputs, t)) {
                        orr.errorResolving(t, false);
                        replayQueuedAfterFailure();
                        return true;
                    }
                }
                orr.errorResolving(t);
                replayQueuedAfterFailure();
                return true;
            }

        });
        /*
         * execute the service request.
         */
        _request.execute();
        return orr;
    }

    /**
     * The list is detached before replay. For example, if a queued lock resolve clears _obj and
     * sends a new call, the entries after it queue into a fresh list. It holds the lock that
     * resolve queues under, as the reply that calls it comes on a service thread.
     */
    private synchronized void replayQueued() throws Throwable {
        if (_queued != null) {
            List<QueuedRequest<T>> queued = _queued;
            _queued = null;
            for (QueuedRequest<T> qr : queued) {
                resolve(qr.request(), qr.lock(), qr.rh(), qr.errorHandler());
            }
        }
    }

    /**
     * failed() cannot throw checked exceptions, so runtime exceptions and errors pass through
     * unchanged and any other throwable is wrapped in a RuntimeException.
     */
    private void replayQueuedAfterFailure() {
        try {
            replayQueued();
        } catch (RuntimeException e) {
            throw e;
        } catch (Error e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    protected List<ServerClient.Output> outputs() {

        return _outputs;
    }

    public ObjectLock lock() {
        return _lock;
    }

    /**
     * Drops the cached object and the lock, releasing the lock first, so the next lock resolve
     * creates a fresh ObjectLock; a call in flight is left running.
     */
    public void reset() throws Throwable {
        _obj = null;
        if (_lock != null) {
            _lock.release();
        }
        _lock = null;
    }

    /**
     * Cancel any request(s) in progress.
     */
    public void cancel() throws Throwable {
        // Acts only while a call is in flight: it aborts the call and gives each queued handler
        // null, and those queued requests get no result here.
        if (_request != null) {
            _request.abort();
            _request = null;
            if (_queued != null) {
                List<QueuedRequest<T>> queued = _queued;
                _queued = null;
                for (QueuedRequest<T> qr : queued) {
                    if (qr.rh() != null) {
                        qr.rh().resolved(null);
                    }
                }
            }
        }
    }

    /**
     * A queued request is only removed from the queue. A request that owns the call (qr null)
     * aborts it only when nothing is queued behind it.
     */
    protected void cancel(Object qr) {
        if (_request == null) {
            return;
        }
        if (qr == null) {
            if (_queued == null) {
                _request.abort();
                _request = null;
            }
        } else {
            if (_queued != null) {
                _queued.remove(qr);
            }
        }
    }

    /**
     * Default false: lock resolves send plain arguments and grant a null token. A subclass that
     * returns true must override resolveServiceArgs(w, lock) and instantiateLockToken.
     */
    public boolean supportLocking() {
        return false;
    }

    protected ServerRoute serverRoute() {
        return null;
    }

    /**
     * Writes the XML arguments for a plain resolve call.
     */
    protected abstract void resolveServiceArgs(XmlStringWriter w) throws Throwable;

    /**
     * must be overrode to support locking.
     * 
     * @param w
     * @param lock
     * @throws Throwable
     */
    protected void resolveServiceArgs(XmlStringWriter w, boolean lock) throws Throwable {

        /*
         * override if supporting locking.
         */
        throw new AssertionError("Object reference " + referentTypeName()
                + " must implement resolveServiceArgs(w,lock) as it supports locking.");
    }

    protected abstract String resolveServiceName();

    /**
     * Parses the reply into the referent; a null return leaves the reference unresolved and the
     * handler gets null.
     */
    protected abstract T instantiate(XmlDoc.Element xe) throws Throwable;

    /**
     * Parse lock token from the service output.
     * 
     * @param xe
     * @return
     */
    protected LockToken instantiateLockToken(XmlDoc.Element xe) throws Throwable {
        /*
         * override if supporting locking and the referent is instantiated along
         * with a lock token.
         */
        throw new AssertionError("Object reference " + referentTypeName()
                + " must implement instantiateLockToken(xe) for objects that were locked on retrieval.");
    }

    /**
     * Returns the type name of the object represented by this reference.
     * 
     * @return
     */
    public abstract String referentTypeName();

    /**
     * Returns the id of the object as a string.
     * 
     * @return
     */
    public abstract String idToString();

    /**
     * Zero unless resolveInFuture(out) has been called.
     */
    protected int numberOfOutputs() {
        if (_outputs == null) {
            return 0;
        }
        return _outputs.size();
    }

    /**
     * Holds a queued resolve's arguments until replay; _rr is the request given to the caller,
     * reused when the resolve is replayed.
     */
    private static class QueuedRequest<T> {

        private boolean _lock;
        private ObjectResolveHandler<T> _rh;
        private ServiceErrorHandler _seh;
        private ObjectResolveRequest<T> _rr;

        public QueuedRequest(boolean lock, ObjectResolveHandler<T> rh, ServiceErrorHandler seh) {
            _lock = lock;
            _rh = rh;
            _seh = seh;
        }

        public boolean lock() {
            return _lock;
        }

        public ObjectResolveHandler<T> rh() {
            return _rh;
        }

        public ServiceErrorHandler errorHandler() {
            return _seh;
        }

        public ObjectResolveRequest<T> request() {
            return _rr;
        }

        public void setResolveRequest(ObjectResolveRequest<T> rr) {
            _rr = rr;
        }
    }

    /**
     * Runs one operation per reference and calls the handler once: with every referent, in list
     * order, after all have succeeded, or with null on the first failure, after which later
     * results are ignored. An empty list never calls the handler.
     */
    public static class MultiObjectRequest<T> {

        private List<? extends ObjectRef<T>> _os;
        /**
         * Number of successes counted so far.
         */
        private int _nb;
        private boolean _aborted;
        private ObjectOperation<T> _op;
        private MultiObjectOperationHandler<T> _oh;

        public MultiObjectRequest(List<? extends ObjectRef<T>> os, ObjectOperation<T> op,
                MultiObjectOperationHandler<T> oh) {

            _os = os;
            _op = op;
            _nb = 0;
            _aborted = false;
            _oh = oh;
        }

        public void execute() throws Throwable {

            for (ObjectRef<T> or : _os) {
                _op.execute(or, new ActionListener() {

                    @Override
                    public void executed(boolean succeeded) throws Throwable {

                        // Quick exit without the lock; the flag is checked again under the lock
                        // below.
                        if (_aborted) {
                            return;
                        }
                        if (succeeded) {
                            // Replies arrive on several service threads at once: count under a lock.
                            int nb;
                            synchronized (MultiObjectRequest.this) {
                                if (_aborted) {
                                    return;
                                }
                                nb = ++_nb;
                            }
                            // For example, with three references the third success makes nb 3 and
                            // builds the list from each reference's current referent.
                            if (nb == _os.size()) {
                                List<T> os = new ArrayList<T>(_os.size());
                                for (ObjectRef<T> or : _os) {
                                    os.add(or.referent());
                                }
                                _oh.executed(os);
                            }
                        } else {
                            // Setting _aborted under the lock lets only the first failure report
                            // null.
                            synchronized (MultiObjectRequest.this) {
                                if (_aborted) {
                                    return;
                                }
                                _aborted = true;
                            }
                            _oh.executed(null);
                        }
                    }
                });
            }
        }

        /**
         * Stops later results from reaching the handler; operations already started are not
         * cancelled.
         */
        public void abort() {
            _aborted = true;
        }

    }

    /**
     * Resolves each reference, locking it if asked; a null referent counts as a failure.
     */
    private static class MultiObjectResolver<T> extends MultiObjectRequest<T> {

        public MultiObjectResolver(List<? extends ObjectRef<T>> os, final boolean lock,
                final ObjectResolveAllHandler<T> rh, final ServiceErrorHandler seh) {

            super(os, new ObjectOperation<T>() {

                @Override
                public void execute(ObjectRef<T> o, final ActionListener al) throws Throwable {

                    o.resolve(lock, new ObjectResolveHandler<T>() {

                        @Override
                        public void resolved(T o) throws Throwable {

                            if (o == null) {
                                al.executed(false);
                            } else {
                                al.executed(true);
                            }
                        }
                    }, seh);
                }
            }, new MultiObjectOperationHandler<T>() {

                @Override
                public void executed(List<T> os) throws Throwable {
                    rh.resolved(os);
                }
            });
        }
    }

    /**
     * Resolves each reference with no error handler; a null referent counts as a failure.
     */
    private static class MultiObjectDestroy<T> extends MultiObjectRequest<T> {

        public MultiObjectDestroy(List<? extends ObjectRef<T>> os, final boolean lock, final ObjectResolveAllHandler<T> rh) {

            super(os, new ObjectOperation<T>() {

                @Override
                public void execute(ObjectRef<T> o, final ActionListener al) throws Throwable {

                    o.resolve(lock, new ObjectResolveHandler<T>() {

                        @Override
                        public void resolved(T o) throws Throwable {

                            if (o == null) {
                                al.executed(false);
                            } else {
                                al.executed(true);
                            }
                        }
                    }, null);
                }
            }, new MultiObjectOperationHandler<T>() {

                @Override
                public void executed(List<T> os) throws Throwable {
                    rh.resolved(os);
                }
            });

        }

    }

    public static <T> MultiObjectRequest<T> resolveAll(List<? extends ObjectRef<T>> ors, ObjectResolveAllHandler<T> rh)
            throws Throwable {

        return resolveAll(ors, rh, (ServiceErrorHandler) null);
    }

    public static <T> MultiObjectRequest<T> resolveAll(List<? extends ObjectRef<T>> ors, ObjectResolveAllHandler<T> rh,
            final ServiceErrorHandler seh) throws Throwable {

        MultiObjectResolver<T> mor = new MultiObjectResolver<T>(ors, false, rh, seh);
        mor.execute();
        return mor;
    }

    public static <T> MultiObjectRequest<T> resolveAndLockAll(List<? extends ObjectRef<T>> ors,
            ObjectResolveAllHandler<T> rh) throws Throwable {

        return resolveAndLockAll(ors, rh, (ServiceErrorHandler) null);
    }

    public static <T> MultiObjectRequest<T> resolveAndLockAll(List<? extends ObjectRef<T>> ors,
            ObjectResolveAllHandler<T> rh, ServiceErrorHandler seh) throws Throwable {

        MultiObjectResolver<T> mor = new MultiObjectResolver<T>(ors, true, rh, seh);
        mor.execute();
        return mor;
    }

    public static <T> MultiObjectRequest<T> executeForAll(List<? extends ObjectRef<T>> ors, ObjectOperation<T> op,
            MultiObjectOperationHandler<T> moh) throws Throwable {

        MultiObjectRequest<T> mor = new MultiObjectRequest<T>(ors, op, moh);
        mor.execute();
        return mor;
    }

    /**
     * Returns null if any reference is unresolved; otherwise the referents in list order.
     */
    public static <T extends ObjectRef<V>, V> List<V> referents(List<T> refs) {

        for (T r : refs) {
            if (!r.resolved()) {
                return null;
            }
        }
        return Transform.transformNE(refs, new Transformer<T, V>() {

            @Override
            public V transform(T r) throws Throwable {
                return r.referent();
            }
        });
    }

}
