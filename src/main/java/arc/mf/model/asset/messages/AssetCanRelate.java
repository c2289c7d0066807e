/*
 * Asks asset.relationship.can.add whether the source asset may be related to each target by one
 * relationship type, and turns the reply's can flag and reason into a ConditionalOutcome.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.client.util.ConditionalOutcome;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.relationship.RelationshipTypeRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

public class AssetCanRelate extends ObjectMessage<ConditionalOutcome> {
	
	private AssetRef _a;
	private RelationshipTypeRef _rt;
	private List<AssetRef> _to;
	
	public AssetCanRelate(AssetRef source, RelationshipTypeRef rt, List<AssetRef> to){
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
		// The reason text lets callers show why a relationship is refused.
		return new ConditionalOutcome(xe.booleanValue("can"), xe.value("reason"));
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) throws Throwable { 
		w.add("id", _a.id());
		// Writes one to element per target, each carrying the same relationship attribute; an
		// empty list sends only the source id.
		for(AssetRef to:_to){
			w.add("to", new String[]{"relationship", _rt.name()}, to.id());
		}
	}

	@Override
	protected String messageServiceName() {
		return "asset.relationship.can.add";
		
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
