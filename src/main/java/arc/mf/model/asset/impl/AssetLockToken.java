/*
 * Keeps a lock on one asset and releases or renews it through the two lock messages. The flag
 * starts true and is changed asynchronously, when a release is acknowledged or when a renewal
 * reply reports failure; once it is false, release and renew send nothing.
 */
package arc.mf.model.asset.impl;

import arc.mf.client.ServerRoute;
import arc.mf.object.Null;
import arc.mf.object.ObjectMessageResponse;
import arc.mf.object.lock.LockToken;

public class AssetLockToken implements LockToken {

	private ServerRoute _route;
	private long _id;
	private boolean _ok;

	public AssetLockToken(ServerRoute route, long id) {
		_route = route;
		_id = id;
		_ok = true;
	}

	@Override
	public void release() throws Throwable {
		if (_ok) {
			new ReleaseLockMessage(_route, _id)
					.send(new ObjectMessageResponse<Null>() {
						@Override
						public void responded(Null r) {
							_ok = false;
						}
					});
		}
	}

	@Override
	public boolean renew() throws Throwable {
		if (!_ok) {
			return false;
		}
		// Requests a 60-second timeout while renewPeriodInSeconds reports 30, so renewing at that
		// period refreshes the lock well before the timeout would lapse.
		new RenewLockMessage(_route, _id, 60)
				.send(new ObjectMessageResponse<Boolean>() {
					@Override
					public void responded(Boolean renewed) {
						// A null reply counts as failure.
						if (renewed == null) {
							_ok = false;
						} else {
							_ok = renewed;
						}
					}
				});
		// Returns true as soon as the request is sent; the actual outcome arrives later through
		// the callback.
		return true;
	}

	@Override
	public int renewPeriodInSeconds() {
		return 30;
	}

}
