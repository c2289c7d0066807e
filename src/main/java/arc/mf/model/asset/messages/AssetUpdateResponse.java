/*
 * Handles responses to asset updates. It tells an optional listener whether a result came back
 * and, for a non-null result, asks the state monitor to check the asset.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.util.ActionListener;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.state.AssetStateChangeMonitor;
import arc.mf.object.ObjectUpdateResponse;

public class AssetUpdateResponse<T> extends ObjectUpdateResponse<T> {

	private AssetRef _a;
	private ActionListener _l;

	public AssetUpdateResponse(AssetRef a) {

		super(null);
		_a = a;
		_l = null;
	}

	public AssetUpdateResponse(AssetRef a, ActionListener l) {

		_a = a;
		_l = l;
	}

	@Override
	public void responded(T r) throws Throwable {

		// A null result reports false and skips the state check; the base handler runs afterwards
		// in both cases.
		if (r == null) {
			if (_l != null) {
				_l.executed(false);
			}
		} else {
			if (_l != null) {
				_l.executed(true);
			}
			AssetStateChangeMonitor.checkNowIf(_a);
		}
		super.responded(r);
	}
}
