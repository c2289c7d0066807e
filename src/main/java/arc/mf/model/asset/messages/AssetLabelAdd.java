/*
 * Adds a label, by name, to the specific asset version held by the AssetRef through
 * asset.label.add, along the asset's route; any reply counts as success.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.label.AssetLabelTypeRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class AssetLabelAdd extends ObjectMessage<Boolean> {

	private AssetRef _a;
	private AssetLabelTypeRef _lt;

	public AssetLabelAdd(AssetRef a, AssetLabelTypeRef lt) {
		_a = a;
		_lt = lt;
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
		// The version comes from the AssetRef, so for id 42 at version 2 the id element holds 42
		// with a version attribute of "2".
		w.add("id", new String[] { "version", String.valueOf(_a.version()) },
				_a.id());
		w.add("label", _lt.name());
	}

	@Override
	protected String messageServiceName() {
		return "asset.label.add";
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
