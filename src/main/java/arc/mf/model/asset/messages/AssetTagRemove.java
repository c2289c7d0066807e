/*
 * Removes one tag from an asset by sending the asset id and the tag's own id to asset.tag.remove
 * over the asset's route; any reply counts as true.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetTag;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class AssetTagRemove extends ObjectMessage<Boolean> {

	private AssetRef _a;
	private AssetTag _t;

	public AssetTagRemove(AssetRef a, AssetTag t) {

		_a = a;
		_t = t;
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

		w.add("id", _a.id());
		// The tag is found by its own id, not by its term, so the AssetTag passed in must carry
		// that id.
		w.add("tid", _t.id());
	}

	@Override
	protected String messageServiceName() {

		return "asset.tag.remove";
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
