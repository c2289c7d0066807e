/*
 * Removes one relationship of one type between a source asset and a single target. The source id
 * and a to element tagged with the type name are sent to asset.relationship.remove over the
 * source's route, and any reply counts as true.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.relationship.RelationshipTypeRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class AssetUnrelate extends ObjectMessage<Boolean> {

	private AssetRef _a;
	private RelationshipTypeRef _rt;
	private AssetRef _to;

	public AssetUnrelate(AssetRef source, RelationshipTypeRef rt, AssetRef to) {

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
		// Uses the same element shape as AssetRelate, but with exactly one target per message.
		w.add("to", new String[] { "relationship", _rt.name() }, _to.id());
	}

	@Override
	protected String messageServiceName() {

		return "asset.relationship.remove";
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
