/*
 * Asks the server to remove one label from a given asset version, sent over the asset's own route;
 * any reply is reported as true.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.label.AssetLabelTypeRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class AssetLabelRemove extends ObjectMessage<Boolean> {

	private AssetRef _a;
	private AssetLabelTypeRef _lt;

	public AssetLabelRemove(AssetRef a, AssetLabelTypeRef lt) {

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

		// The reference's version goes in as an attribute on the id, so version 3 of asset 42
		// gives an id element with version="3" and value 42.
		w.add("id", new String[] { "version", String.valueOf(_a.version()) },
				_a.id());
		w.add("label", _lt.name());
	}

	@Override
	protected String messageServiceName() {

		return "asset.label.remove";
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
