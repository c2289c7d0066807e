/*
 * Sends asset.session.unlock for one asset id along the route given at construction. The reply
 * carries no value, so instantiate returns null for the Null result type.
 */
package arc.mf.model.asset.impl;

import arc.mf.client.ServerRoute;
import arc.mf.object.Null;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class ReleaseLockMessage extends ObjectMessage<Null> {

	private ServerRoute _route;
	private long _id;

	public ReleaseLockMessage(ServerRoute route, long id) {
		_route = route;
		_id = id;
	}

	@Override
	protected String idToString() {
		return String.valueOf(_id);
	}

	@Override
	protected Null instantiate(XmlDoc.Element xe) throws Throwable {
		return null;
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) throws Throwable {
		// The id is the only argument; the server identifies the lock by the asset alone.
		w.add("id", _id);
	}

	@Override
	protected String messageServiceName() {
		return "asset.session.unlock";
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
