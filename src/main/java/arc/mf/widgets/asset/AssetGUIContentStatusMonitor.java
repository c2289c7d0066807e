package arc.mf.widgets.asset;

import arc.exception.ThrowableUtil;
import arc.gui.object.register.ObjectUpdateHandle;
import arc.gui.object.register.ObjectUpdateListener;
import arc.mf.desktop.server.ServiceCall;
import arc.mf.desktop.server.ServiceResponseHandler;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetContent;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.ContentState;
import arc.mf.object.ObjectResolveHandler;
import arc.mf.object.ObjectResolveRequest;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Watches an asset's content state and tells the listener when it differs from the last state
 * seen. cancel stops whichever step is pending.
 */
public class AssetGUIContentStatusMonitor implements ObjectUpdateHandle {

	public static final int PERIOD = 2000;

	private AssetRef _ar;
	private ObjectResolveRequest<Asset> _rr;
	private ServiceCall _sr;
	private Timer _t;
	private TimerTask _tt;
	private ContentState _status;
	private volatile boolean _aborted;

	protected AssetGUIContentStatusMonitor(AssetRef ar, ObjectUpdateListener ul)
			throws Throwable {
		_ar = ar;
		_rr = _ar.resolve(new ObjectResolveHandler<Asset>() {

			@Override
			public void resolved(Asset a) {
				// Cleared on completion, so cancel does not try to cancel a finished resolve.
				_rr = null;
				// cancel can arrive before resolution. Without this check, a timer would start
				// after cancellation.
				if (_aborted) {
					return;
				}
				if (a == null) {
					return;
				}
				AssetContent ac = a.content();
				// Assets with no content get no timer, so the listener is never notified for them.
				if (ac == null) {
					return;
				}
				// This becomes the baseline that later responses are compared against.
				_status = ac.status().state();
				_tt = new TimerTask() {

					@Override
					public void run() {
						ThrowableUtil.runWithError("Monitoring asset id="
								+ a.id(), new ThrowableUtil.RunnableWithError() {

							@Override
							public void run() throws Throwable {
								checkStatus(ul);
							}
						});
					}
				};
				_t = new Timer();
				// The status is checked every PERIOD (2000 ms), starting PERIOD after resolution.
				_t.schedule(_tt, PERIOD, PERIOD);
			}
		});
	}

	private void checkStatus(final ObjectUpdateListener ul) throws Throwable {
		XmlStringWriter w = new XmlStringWriter();
		w.add("id", _ar.id());
		_sr = new ServiceCall("asset.content.status");
		_sr.setArguments(w.document());
		_sr.setResponseHandler(new ServiceResponseHandler() {

			@Override
			public void response(XmlDoc.Element xe) throws Throwable {
				if (_aborted) {
					return;
				}
				ContentState status = ContentState.status(xe.value("asset/state"),
						xe.value("asset/state/@to"));
				// Reached only when the asset had no recorded state. The first response then
				// becomes the baseline without notifying the listener.
				if (_status == null) {
					_status = status;
				} else {
					if (!_status.equals(status)) {
						// The new state is the baseline for the next check. The reference is
						// reset before the listener is told, so the update follows the reset.
						_status = status;
						_ar.reset();
						ul.updated(_ar);
					}
				}
			}

			@Override
			public boolean failed(Throwable t) {
				t.printStackTrace();
				return true;
			}
		});
		_sr.execute();
	}

	@Override
	public void cancel() {
		_aborted = true;
		if (_sr != null) {
			_sr.abort();
			_sr = null;
		}
		if (_rr != null) {
			_rr.cancel();
			_rr = null;
		}
		if (_t != null) {
			_t.cancel();
			_t = null;
		}
	}

}
