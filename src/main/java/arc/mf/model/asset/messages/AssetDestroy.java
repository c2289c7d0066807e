/*
 * Destroys an asset by id through asset.destroy. Constructors take the route and id from an
 * AssetRef or an Asset, or take a bare id with a null route, and any reply counts as success.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class AssetDestroy extends ObjectMessage<Boolean> {

	private ServerRoute _route;
	private long _id;

	public AssetDestroy(AssetRef a) {
		this(a.serverRoute(), a.id());
	}

	public AssetDestroy(Asset a) {
		this(a.serverRoute(), a.id());
	}

	public AssetDestroy(long id) {
		// Leaves the route null; serverRoute returns it unchanged.
		this(null, id);
	}

	public AssetDestroy(ServerRoute route, long id) {
		_route = route;
		_id = id;
	}

	@Override
	protected String idToString() {
		return String.valueOf(_id);
	}

	@Override
	protected Boolean instantiate(XmlDoc.Element xe) throws Throwable {
		return true;
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) throws Throwable {
		// The imc argument is set to true on every request.
		w.add("imc", true);
		w.add("id", _id);
	}

	@Override
	protected String messageServiceName() {
		return "asset.destroy";
	}

	@Override
	protected String objectTypeName() {
		return "Asset";
	}

	@Override
	protected ServerRoute serverRoute() {
		return _route;
	}

}
