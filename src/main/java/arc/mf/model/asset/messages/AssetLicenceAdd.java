/*
 * Asks the server to attach licence assets to one asset over that asset's route, and reports any
 * reply as true.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.model.asset.AssetRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

public class AssetLicenceAdd extends ObjectMessage<Boolean> {

	private AssetRef _a;
	private List<AssetRef> _lics;

	public AssetLicenceAdd(AssetRef a, List<AssetRef> licences) {

		_a = a;
		_lics = licences;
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
		// Each reference adds its own licence element in list order. The list must not be null,
		// and an empty list sends only the id.
		for (AssetRef lic : _lics) {
			w.add("licence", lic.id());
		}
	}

	@Override
	protected String messageServiceName() {

		return "asset.licence.add";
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
