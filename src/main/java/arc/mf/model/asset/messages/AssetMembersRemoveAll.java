/*
 * Asks the server to empty a collection asset. Only the asset's id is sent, to
 * asset.collection.remove.all over the asset's route, and any reply is reported as true.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.model.asset.AssetRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class AssetMembersRemoveAll extends ObjectMessage<Boolean> {

	private AssetRef _a;

	public AssetMembersRemoveAll(AssetRef source) {

		_a = source;
	}

	@Override
	protected String idToString() {

		return _a.idToString();
	}

	@Override
	protected Boolean instantiate(XmlDoc.Element xe) throws Throwable {

		return true;
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) throws Throwable {

		// No member list or expression is sent; the service name alone sets the scope.
		w.add("id", _a.id());
	}

	@Override
	protected String messageServiceName() {

		return "asset.collection.remove.all";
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
