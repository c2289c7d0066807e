/*
 * Sends asset.session.relock with an asset id and a timeout along the given route, and treats any
 * reply as a successful renewal.
 */
package arc.mf.model.asset.impl;

import arc.mf.client.ServerRoute;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class RenewLockMessage extends ObjectMessage<Boolean> {

	private ServerRoute _route;
	private long _id;
	/**
	 * Passed to the server unchanged; AssetLockToken supplies 60.
	 */
	private int _timeout;

	public RenewLockMessage(ServerRoute route, long id, int timeout) {
		_route = route;
		_id = id;
		_timeout = timeout;
	}

	@Override
	protected String idToString() {
		return String.valueOf(_id);
	}

	@Override
	protected Boolean instantiate(XmlDoc.Element xe) throws Throwable {
		// The reply element is not read, so this method gives no false result.
		return true;
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) throws Throwable {
		w.add("id", _id);
		w.add("timeout", _timeout);
	}

	@Override
	protected String messageServiceName() {
		return "asset.session.relock";
	}

	@Override
	protected String objectTypeName() {
		return "Lock";
	}

	@Override
	protected ServerRoute serverRoute() {
		return _route;
	}

}
