package arc.mf.object;

import arc.mf.object.lock.LockToken;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The lock an ObjectRef holds on its referent. Granting a token starts renewing it every
 * renewPeriodInSeconds() until release() or until a renewal fails. A null token (objects without
 * server-side locking) is acquired without renewal.
 */
public class ObjectLock {

    private static final Timer RENEWER = new Timer("Object lock renewal", true);

    private LockToken _token;
    private boolean _acquired;
    private TimerTask _renew;

    public ObjectLock() {
        _acquired = false;
    }

    public synchronized boolean acquired() {
        return _acquired;
    }

    public synchronized void grant(final LockToken lt) {
        stopRenewal();
        _token = lt;
        _acquired = true;
        if (lt != null) {
            long period = lt.renewPeriodInSeconds() * 1000L;
            _renew = new TimerTask() {

                @Override
                public void run() {
                    boolean ok;
                    try {
                        ok = lt.renew();
                    } catch (Throwable t) {
                        t.printStackTrace();
                        ok = false;
                    }
                    if (!ok) {
                        cancel();
                    }
                }
            };
            RENEWER.schedule(_renew, period, period);
        }
    }

    /**
     * Stops renewal and releases the token. The lock is no longer acquired afterwards.
     */
    public void release() throws Throwable {
        LockToken lt;
        synchronized (this) {
            stopRenewal();
            lt = _token;
            _token = null;
            _acquired = false;
        }
        if (lt != null) {
            lt.release();
        }
    }

    private void stopRenewal() {
        if (_renew != null) {
            _renew.cancel();
            _renew = null;
        }
    }

}
