/*
 * Asks asset.relationship.can.remove whether one relationship of the given type from the source to
 * a single target may be removed, and turns the reply's can flag and reason into a
 * ConditionalOutcome.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.client.util.ConditionalOutcome;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.relationship.RelationshipTypeRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class AssetCanUnrelate extends ObjectMessage<ConditionalOutcome> {
	
	private AssetRef _a;
	private RelationshipTypeRef _rt;
	private AssetRef _to;
	
	public AssetCanUnrelate(AssetRef source, RelationshipTypeRef rt, AssetRef to){
		_a = source;
		_rt = rt;
		_to = to;
	}

	@Override
	protected String idToString() {
		return _a.idToString();
	}

	@Override
	protected ConditionalOutcome instantiate(XmlDoc.Element xe) throws Throwable {
		return new ConditionalOutcome(xe.booleanValue("can"), xe.value("reason"));
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) throws Throwable {
		w.add("id", _a.id());
		// The relationship type name goes in an attribute on the to element, whose value is the
		// target's id.
		w.add("to", new String[]{"relationship", _rt.name()}, _to.id());
	}

	@Override
	protected String messageServiceName() {
		return "asset.relationship.can.remove";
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
