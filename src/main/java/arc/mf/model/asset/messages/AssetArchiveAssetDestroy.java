/*
 * Sends asset.archive.asset.destroy with only the archive asset's id, along that asset's route,
 * and treats any reply as success.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.model.asset.AssetRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class AssetArchiveAssetDestroy extends ObjectMessage<Boolean> {

	private AssetRef _a;

	public AssetArchiveAssetDestroy(AssetRef a) {
		_a = a;
	}

	@Override
	protected String idToString() {
		return _a.idToString();
	}

	@Override
	protected Boolean instantiate(XmlDoc.Element xe) throws Throwable {
		// The reply is not inspected; success is assumed whenever a reply arrives.
		return true;
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) throws Throwable {
		w.add("id", _a.id());
	}

	@Override
	protected String messageServiceName() {
		return "asset.archive.asset.destroy";
	}

	@Override
	protected String objectTypeName() {
		return "Asset";
	}

	@Override
	protected ServerRoute serverRoute() {
		return _a.serverRoute();
	}
}
