/*
 * Manages the stored member queries on a collection asset. The abstract base writes the collection
 * id and supplies the route, type name and id string. Each nested subclass calls the base for its
 * arguments, appends its own, names its service and turns the reply into a result. Add returns the
 * new query number, while Set and Remove return true.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public abstract class AssetMemberQuery<T> extends ObjectMessage<T> {

	private AssetRef _ref;
	private Asset.MemberQuery _query;

	/**
	 * This constructor is private, so only the nested subclasses can be built. Remove passes a
	 * null query because it sends a bare number instead.
	 */
	private AssetMemberQuery(AssetRef ref, Asset.MemberQuery query) {
		_ref = ref;
		_query = query;
	}

	@Override
	protected String idToString() {
		return _ref.idToString();
	}

	@Override
	protected String objectTypeName() {

		return "Asset";
	}

	/**
	 * Returns null for Remove; Add and Set read the query text, name and number from it.
	 */
	protected Asset.MemberQuery query() {
		return _query;
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) throws Throwable {

		w.add("id", _ref.id());
	}

	public static class Add extends AssetMemberQuery<Integer> {

		public Add(AssetRef ref, Asset.MemberQuery query) {
			super(ref, query);
		}

		@Override
		protected void messageServiceArgs(XmlWriter w) throws Throwable {
			// The base arguments go first, so the id comes before the query fields.
			super.messageServiceArgs(w);
			w.add("query", query().query());
			w.add("name", query().name());
		}

		@Override
		protected String messageServiceName() {
			return "asset.collection.queries.add";
		}

		@Override
		protected Integer instantiate(XmlDoc.Element xe) throws Throwable {
			// The reply's qid value becomes the result, so qid 5 gives 5.
			return new Integer(xe.intValue("qid"));
		}
	}

	public static class Set extends AssetMemberQuery<Boolean> {

		public Set(AssetRef source, Asset.MemberQuery query) {
			super(source, query);
		}

		@Override
		protected void messageServiceArgs(XmlWriter w) throws Throwable {
			super.messageServiceArgs(w);
			// Set picks the stored query by the number held in the query object, then sends its
			// text and name.
			w.add("qid", query().id());
			w.add("query", query().query());
			w.add("name", query().name());
		}

		@Override
		protected String messageServiceName() {
			return "asset.collection.queries.set";
		}

		@Override
		protected Boolean instantiate(XmlDoc.Element xe) throws Throwable {
			return true;
		}
	}

	public static class Remove extends AssetMemberQuery<Boolean> {

		private int _id;

		public Remove(AssetRef source, int id) {
			super(source, null);
			_id = id;
		}

		@Override
		protected void messageServiceArgs(XmlWriter w) throws Throwable {
			super.messageServiceArgs(w);
			// Only the number is sent, so Remove needs no query object.
			w.add("qid", _id);
		}

		@Override
		protected String messageServiceName() {
			return "asset.collection.queries.remove";
		}

		@Override
		protected Boolean instantiate(XmlDoc.Element xe) throws Throwable {
			return true;
		}
	}

	@Override
	protected ServerRoute serverRoute() {
		return _ref.serverRoute();
	}

}
