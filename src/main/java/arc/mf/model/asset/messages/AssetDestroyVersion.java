/*
 * Destroys one version of an asset through the same asset.destroy service as AssetDestroy, passing
 * the version as an attribute of the id element; any reply counts as success.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.model.asset.AssetVersion;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class AssetDestroyVersion extends ObjectMessage<Boolean> {

	private ServerRoute _route;
	private long _id;
	private int _version;

	public AssetDestroyVersion(AssetVersion v) {
		this(v.asset().serverRoute(), v.id(), v.version());
	}

	public AssetDestroyVersion(long id, int version) {
		// Leaves the route null; serverRoute returns it unchanged.
		this(null, id, version);
	}

	public AssetDestroyVersion(ServerRoute route, long id, int version) {
		_route = route;
		_id = id;
		_version = version;
	}

	@Override
	protected String idToString() {
		// For id 42 and version 3 this gives "42:3".
		return String.valueOf(_id) + ":" + _version;
	}

	@Override
	protected Boolean instantiate(XmlDoc.Element xe) throws Throwable {
		return true;
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) throws Throwable {
		// Unlike AssetDestroy, no imc argument is sent.
		w.add("id", new String[] { "version", String.valueOf(_version) }, _id);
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
