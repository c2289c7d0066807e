/*
 * Mirrors the member-add request, but through asset.collection.remove. Listed member references, a
 * where expression or both are removed from the collection named by the source reference, over its
 * route. Any reply is reported as true.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.model.asset.AssetRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

public class AssetMembersRemove extends ObjectMessage<Boolean> {

	private AssetRef _a;
	private List<AssetRef> _members;
	private String _where;

	/**
	 * Both shorter constructors forward to the full one and leave the other selector null.
	 */
	public AssetMembersRemove(AssetRef source, List<AssetRef> members) {

		this(source, members, null);
	}

	public AssetMembersRemove(AssetRef source, String where) {

		this(source, null, where);
	}

	public AssetMembersRemove(AssetRef source, List<AssetRef> members, String where) {

		_a = source;
		_members = members;
		_where = where;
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
		// A null member list or a null where is simply skipped. With both null, only the id and
		// ignore-errors are sent.
		if (_members != null) {
			for (AssetRef member : _members) {
				w.add("member", member.id());
			}
		}
		if (_where != null) {

			w.add("where", _where);
		}
		
		// Added on every call, whichever selectors were supplied.
		w.add("ignore-errors", true);
	}

	@Override
	protected String messageServiceName() {

		return "asset.collection.remove";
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
