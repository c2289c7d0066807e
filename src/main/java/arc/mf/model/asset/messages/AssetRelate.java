/*
 * Relates one asset to a list of others under a single relationship type. The source id and one to
 * element per target, each tagged with the type name, are sent to asset.relationship.add over the
 * source's route.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.relationship.RelationshipTypeRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

public class AssetRelate extends ObjectMessage<Boolean> {

	private AssetRef _a;
	private RelationshipTypeRef _rt;
	private List<AssetRef> _to;

	public AssetRelate(AssetRef source, RelationshipTypeRef rt,
			List<AssetRef> to) {

		_a = source;
		_rt = rt;
		_to = to;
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
		// Sends one element per target, so targets 7 and 9 with type "related" give two to
		// elements, both with relationship="related". The list must not be null.
		for (AssetRef to : _to) {
			w.add("to", new String[] { "relationship", _rt.name() }, to.id());
		}
	}

	@Override
	protected String messageServiceName() {

		return "asset.relationship.add";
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
