/*
 * Runs an asset query in the background and pipes each matching asset to a named service, with
 * optional argument XML and a set transaction size. The setters change fields that are read only
 * when the arguments are written.
 */
package arc.mf.model.asset.messages;

import arc.mf.object.BackgroundObjectMessage;
import arc.xml.XmlWriter;

public class AssetQueryPipeMessage extends BackgroundObjectMessage {

	/**
	 * Used as the transaction size unless setTransactionSize is called.
	 */
	public static final int DEFAULT_TRANSACTION_SIZE = 100;

	private String _where;
	private String _service;
	private String _args;
	private int _txnSize;
	private boolean _stopOnError;

	public AssetQueryPipeMessage(String where, String service) {
		this(where, service, null);
	}

	public AssetQueryPipeMessage(String where, String service, String args) {
		_where = where;
		_service = service;
		_args = args;
		_txnSize = DEFAULT_TRANSACTION_SIZE;
		_stopOnError = false;
	}

	public void setStopOnError(boolean stop) {
		_stopOnError = stop;
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) throws Throwable {
		w.add("where", _where);
		w.add("action", "pipe");
		// By default both stop-on-error flags are sent as false. Setting stopOnError to true
		// leaves them out, so the service's own defaults apply.
		if (!_stopOnError) {
			w.add("stoponerror", false);
			w.add("pstoponerror", false);
		}
		// The service element carries the target name as an attribute and, when given, the raw
		// args string as its content.
		w.push("service", new String[] { "name", _service });
		if (_args != null) {
			w.appValue(_args);
		}
		w.pop();
		w.add("txn-size", _txnSize);
	}

	public void setTransactionSize(int size) {
		_txnSize = size;
	}

	@Override
	protected String messageServiceName() {
		return "asset.query";
	}

	@Override
	protected String objectTypeName() {
		return "Assets";
	}

	@Override
	protected String idToString() {
		// No single object is targeted, so there is no id string.
		return null;
	}

}
