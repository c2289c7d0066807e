/*
 * A lazily resolved reference to an asset namespace, keyed by its path, that also acts as a
 * persistable object, a transferable object and a queryable set of assets. Constructors normalise
 * the path so it starts with a slash (after any prefix before a colon), and usually derive the
 * name from its last segment. Equality, toString, save and transfer state all use only that path.
 * Resolution goes through the inherited ObjectRef flow: resolveServiceName and resolveServiceArgs
 * describe the service call, and instantiate builds a Namespace from the reply. Change operations
 * each build a message for this namespace and send it, wrapping the caller's handler in an
 * ObjectUpdateResponse.
 */
package arc.mf.model.asset.namespace;

import arc.mf.access.Actor;
import arc.mf.access.MetadataDocument;
import arc.mf.client.HasServerRoute;
import arc.mf.client.ServerRoute;
import arc.mf.client.future.DerivativeFuture;
import arc.mf.client.future.Future;
import arc.mf.client.future.FutureResult;
import arc.mf.client.transferable.TransferableObject;
import arc.mf.client.transferable.TransferableObjectFactory;
import arc.mf.client.transferable.TransferableObjectRegistry;
import arc.mf.client.transferable.TransferableState;
import arc.mf.client.util.Fuzzy;
import arc.mf.model.asset.QueryableSetOfAssets;
import arc.mf.model.asset.model.AssetModelRef;
import arc.mf.model.asset.namespace.message.GetContentStatistics;
import arc.mf.model.asset.namespace.message.NamespaceExists;
import arc.mf.model.asset.namespace.message.NamespaceMove;
import arc.mf.model.asset.namespace.message.RemoveNamespaceAssetMetadata;
import arc.mf.model.asset.namespace.message.RemoveNamespaceTemplates;
import arc.mf.model.asset.namespace.message.SetNamespaceACL;
import arc.mf.model.asset.namespace.message.SetNamespaceAssetMetadata;
import arc.mf.model.asset.namespace.message.SetNamespaceMetadataACL;
import arc.mf.model.asset.namespace.message.SetNamespaceTemplates;
import arc.mf.model.asset.namespace.metadata.NamespaceAssetMetadata;
import arc.mf.model.asset.namespace.template.NamespaceTemplate;
import arc.mf.object.ObjectMessage;
import arc.mf.object.ObjectMessageResponse;
import arc.mf.object.ObjectRef;
import arc.mf.object.ObjectUpdateResponse;
import arc.mf.object.persistent.PersistentErrorLog;
import arc.mf.object.persistent.PersistentObjectFactory;
import arc.mf.object.persistent.PersistentObjectRegistry;
import arc.utils.StringUtil;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;
import arc.xml.XmlWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NamespaceRef extends ObjectRef<Namespace>
		implements HasServerRoute, QueryableSetOfAssets, TransferableObject {

	public static final String EX_NOT_FOUND = "arc.mf.modules.asset.Namespace$ExNotFound";

	public static final String PERSISTENT_TYPE = "asset.namespace";

	public static final String TRANSFER_TYPE = "arc:namespace";

	public static final String OBJECT_TYPE = "Collection";

	/**
	 * Shared reference for "/", the only path for which isRoot returns true.
	 */
	public static final NamespaceRef ROOT = new NamespaceRef("/");

	private ServerRoute _route;

	private String _path;

	private String _name;

	private AssetModelRef _model;

	/**
	 * YES or NO when built from a reply or a resolved Namespace; path-only constructors leave it
	 * UNKNOWN.
	 */
	private Fuzzy _leaf;

	private Fuzzy _acl;

	/**
	 * Constructors that delegate to the full constructor without an id set -1; the constructors
	 * taking a name, a Namespace or XML leave it at the field default 0.
	 */
	private long _id;

	private boolean _restrictedVisibility;

	private boolean _hasEvents;

	/**
	 * Built on the first call to transferableState and reused afterwards.
	 */
	private TransferableState _ts;

	public NamespaceRef(String path, long id) {
		// The route and model are null, leaf and acl are UNKNOWN, and both flags are false; only
		// the path and id are supplied.
		this(null, path, Fuzzy.UNKNOWN, Fuzzy.UNKNOWN, null, false, false, id);
	}

	public NamespaceRef(String path) {
		this(path, Fuzzy.UNKNOWN, Fuzzy.UNKNOWN);
	}

	public NamespaceRef(ServerRoute route, String path) {
		this(route, path, Fuzzy.UNKNOWN, Fuzzy.UNKNOWN, null, false, false, -1);
	}

	public NamespaceRef(String path, AssetModelRef model) {
		this(path, Fuzzy.UNKNOWN, Fuzzy.UNKNOWN, model);
	}

	public NamespaceRef(String path, Fuzzy leaf, Fuzzy acl) {
		this(path, leaf, acl, null);
	}

	public NamespaceRef(String path, Fuzzy leaf, Fuzzy acl, AssetModelRef model) {
		this(null, path, leaf, acl, model, false, false, -1);
	}

	public NamespaceRef(ServerRoute route, String path, Fuzzy leaf, Fuzzy acl, AssetModelRef model,
			boolean restrictedVisibility, boolean hasEvents, long id) {
		super();
		_id = id;
		_route = route;
		// The path must not be null, since addLeadingSlash calls startsWith on it.
		_path = addLeadingSlash(path);
		// The name comes from the raw argument, not the normalised path: "a/b" gives path "/a/b"
		// and name "b", "/" gives a null name, and "vol:x" gives path "vol:/x" but name "vol:x",
		// because the raw string has no slash.
		_name = nameFor(path);
		_leaf = leaf;
		_acl = acl;
		_model = model;
		_restrictedVisibility = restrictedVisibility;
		_hasEvents = hasEvents;
	}

	public NamespaceRef(String path, String name) {
		this(path, name, null);
	}

	public NamespaceRef(String path, String name, AssetModelRef model) {
		this(null, path, name, model);
	}

	/**
	 * The caller supplies the name, so nameFor is not applied; id stays 0 and both flags stay
	 * false.
	 */
	public NamespaceRef(ServerRoute route, String path, String name, AssetModelRef model) {
		super();
		_route = route;
		_path = addLeadingSlash(path);
		_name = name;
		_leaf = Fuzzy.UNKNOWN;
		_acl = Fuzzy.UNKNOWN;
		_model = model;
	}

	/**
	 * The path is copied from the resolved Namespace without addLeadingSlash; leaf is UNKNOWN and
	 * acl mirrors hasACL.
	 */
	public NamespaceRef(Namespace ns) {
		super(ns);
		_path = ns.path();
		_name = ns.name();
		_leaf = Fuzzy.UNKNOWN;
		_acl = ns.hasACL() ? Fuzzy.YES : Fuzzy.NO;
		_model = ns.model();
	}

	public NamespaceRef(XmlDoc.Element xe) throws Throwable {
		/*
		 * Server Route
		 */
		String pr = xe.value("namespace/@proute");
		if (pr != null) {
			_route = new ServerRoute(pr);
		}
		String path = xe.value("namespace");
		_path = addLeadingSlash(path);
		// Unlike the full constructor, the name here is taken from the normalised path.
		_name = nameFor(_path);
		if (xe.booleanValue("namespace/@leaf", false)) {
			_leaf = Fuzzy.YES;
		} else {
			_leaf = Fuzzy.NO;
		}
		if (xe.booleanValue("namespace/@acl", false)) {
			_acl = Fuzzy.YES;
		} else {
			_acl = Fuzzy.NO;
		}
		String model = xe.value("namespace/@model");
		if (model != null) {
			_model = new AssetModelRef(model);
		}
		_restrictedVisibility = xe.booleanValue("namespace/@restricted-visibility", false);
	}

	@Override
	public String persistentObjectType() {
		return PERSISTENT_TYPE;
	}

	@Override
	public ServerRoute serverRoute() {
		return _route;
	}

	/**
	 * The comparison is exact, so a prefixed path such as "vol:/" is not treated as root.
	 */
	public boolean isRoot() {
		if (path().equals("/")) {
			return true;
		}
		return false;
	}

	/**
	 * Only the path is compared; route, id, model and flags are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof NamespaceRef) {
			NamespaceRef ons = (NamespaceRef) o;
			return path().equals(ons.path());
		}
		return false;
	}

	public String path() {
		return _path;
	}

	public String name() {
		return _name;
	}

	public boolean equals(NamespaceRef o) {
		return path().equals(o.path());
	}

	/**
	 * For the root, "/" + "a" gives "/a"; for "/x" the separator is added, giving "/x/a".
	 */
	public String pathFor(String name) {
		return isRoot() ? path() + name : path() + "/" + name;
	}

	/**
	 * "/a/b" gives "/a". "/a" gives the empty string, which addLeadingSlash turns into "/", so the
	 * parent is the root. The parent keeps no route or model.
	 */
	public NamespaceRef parent() {
		if (isRoot()) {
			return null;
		}
		int idx = _path.lastIndexOf("/");
		String pp = _path.substring(0, idx);
		return new NamespaceRef(pp);
	}

	public Fuzzy leaf() {
		return _leaf;
	}

	public Fuzzy acl() {
		return _acl;
	}

	public AssetModelRef model() {
		return _model;
	}

	public boolean hasModel() {
		return _model != null;
	}

	public boolean hasScheduledEvents() {
		return _hasEvents;
	}

	/**
	 * The colon split uses the first colon: "a" becomes "/a", "vol:a" becomes "vol:/a", and
	 * "vol:/a" is returned unchanged.
	 */
	private static String addLeadingSlash(String path) {
		if (path.startsWith("/")) {
			return path;
		}
		int idx = path.indexOf(':');
		if (idx == -1) {
			return "/" + path;
		} else {
			String vns = path.substring(0, idx);
			path = path.substring(idx + 1); // Step past colon
			if (path.startsWith("/")) {
				return vns + ":" + path;
			}
			return vns + ":/" + path;
		}
	}

	/**
	 * Returns the text after the last slash. It returns null for a trailing slash or "/", and the
	 * whole string when there is no slash.
	 */
	private static String nameFor(String path) {
		int idx = path.lastIndexOf("/");
		if (idx == -1) {
			return path;
		}
		String name = path.substring(idx + 1);
		if (name.length() == 0) {
			return null;
		}
		return name;
	}

	@Override
	protected Namespace instantiate(XmlDoc.Element xe) throws Throwable {
		return new Namespace(xe.element("namespace"));
	}

	@Override
	protected void resolveServiceArgs(XmlStringWriter w) throws Throwable {
		if (_path != null) {
			w.add("namespace", _path);
		}
		// The app-prefix argument is sent only when Namespace reports a non-null prefix.
		String ap = Namespace.applicationSettingsPrefix();
		if (ap != null) {
			w.add("app-prefix", ap);
		}
	}

	@Override
	protected String resolveServiceName() {
		return "asset.namespace.describe";
	}

	@Override
	public String idToString() {
		return path();
	}

	@Override
	public String referentTypeName() {
		return OBJECT_TYPE;
	}

	public boolean hasRestrictedVisibility() {
		return _restrictedVisibility;
	}

	@Override
	public String setOfAssetsQuery(boolean deep) {
		// Single quotes in the path are escaped with StringUtil.escapeQuotes before the path is
		// embedded between single quotes. A deep query compares with >=, a shallow one with
		// equality.
		String p = StringUtil.escapeQuotes(path(), "\\", '\'');
		if (deep) {
			return "namespace>='" + p + "'";
		}
		return "namespace='" + p + "'";
	}

	@Override
	public void save(XmlWriter w) throws Throwable {
		// Only the path is written, so a reference rebuilt by the XML constructor gets NO for leaf
		// and acl, no model and no route.
		w.add("namespace", _path);
	}

	public static ObjectMessage<Boolean> exists(String ns, ObjectMessageResponse<Boolean> rh) throws Throwable {
		return (new NamespaceRef(ns)).exists(rh);
	}

	public ObjectMessage<Boolean> exists(ObjectMessageResponse<Boolean> rh) throws Throwable {
		return (new NamespaceExists(this)).send(rh);
	}

	public void contentStatistics(ObjectMessageResponse<NamespaceContentStatistics> rh) throws Throwable {
		new GetContentStatistics(this).send(rh);
	}

	/**
	 * An empty list sends nothing, so the handler is never called. A list with one or more
	 * references sends a single request for all of them.
	 */
	public static void contentStatistics(List<NamespaceRef> nsRefs,
			ObjectMessageResponse<NamespaceContentStatistics> rh) throws Throwable {
		if (nsRefs.size() >= 1) {
			new GetContentStatistics(nsRefs).send(rh);
		}
	}

	@Override
	public String toString() {
		return _path;
	}

	public void moveTo(NamespaceRef to) throws Throwable {
		// Passes a null handler; the move is still sent.
		moveTo(to, null);
	}

	public void moveTo(NamespaceRef to, ObjectMessageResponse<Boolean> rh) throws Throwable {
		(new NamespaceMove(this, to)).send(new ObjectUpdateResponse(rh));
	}

	public void setTemplates(List<NamespaceTemplate> templates, ObjectMessageResponse<Boolean> rh) throws Throwable {
		// A null or empty list sends a removal message instead of a set with no templates.
		if (templates == null || templates.size() == 0) {
			(new RemoveNamespaceTemplates(this)).send(new ObjectUpdateResponse(rh));
		} else {
			(new SetNamespaceTemplates(this, templates)).send(new ObjectUpdateResponse(rh));
		}
	}

	public void setTemplates(List<NamespaceTemplate> templates) throws Throwable {
		setTemplates(templates, null);
	}

	public void setAssetMetadata(List<NamespaceAssetMetadata> assetMetas, ObjectMessageResponse<Boolean> rh)
			throws Throwable {
		// A null or empty list removes the namespace asset metadata instead of setting an empty
		// list.
		if (assetMetas == null || assetMetas.size() == 0) {
			(new RemoveNamespaceAssetMetadata(this)).send(new ObjectUpdateResponse(rh));
		} else {
			(new SetNamespaceAssetMetadata(this, assetMetas)).send(new ObjectUpdateResponse(rh));
		}
	}

	public void setAssetMetadata(List<NamespaceAssetMetadata> assetMetas) throws Throwable {
		this.setAssetMetadata(assetMetas, null);
	}

	public void setACLs(List<Actor> actors, ObjectMessageResponse<Boolean> rh) throws Throwable {
		(new SetNamespaceACL(this, actors)).send(new ObjectUpdateResponse(rh));
	}

	/**
	 * Is this namespace a direct or indirect descendant (child) of the given
	 * namespace?
	 * 
	 * @param ns A namespace operand
	 */
	public boolean isDescendantOf(NamespaceRef ns) {

		String path = path();
		String opath = ns.path();
		// A path that is equal to or shorter than the operand can never be a descendant, which
		// also keeps charAt below within range.
		if (path.length() <= opath.length()) {
			return false;
		}
		// The boundary check stops "/ab" from counting as a descendant of "/a", while "/a/b"
		// counts. Because "/" ends with a slash, every longer path that starts with "/" is a
		// descendant of the root.
		if (path.startsWith(opath) && (opath.endsWith("/") || path.charAt(opath.length()) == '/')) {
			return true;
		}
		return false;
	}

	public void setMetadataACLs(List<MetadataDocument> documents, ObjectMessageResponse<Boolean> rh) throws Throwable {
		(new SetNamespaceMetadataACL(this, documents)).send(new ObjectUpdateResponse(rh));
	}

	public static void declarePersistent() {

		// The factory ignores the context and error log and rebuilds the reference through the XML
		// constructor.
		PersistentObjectRegistry.declare(PERSISTENT_TYPE, new PersistentObjectFactory() {

			@Override
			public NamespaceRef create(XmlDoc.Element xe, Object ctx, PersistentErrorLog log) throws Throwable {
				return new NamespaceRef(xe);
			}
		});
	}

	public long id() {
		return _id;
	}

	/**
	 * Loads the namespace path for the specified namespace, ordered from this
	 * namespace up to the root.
	 * <p>
	 * <strong>WARNING</strong> assumes an unbroken chain of namespaces up to the
	 * root.
	 */
	public Future<List<Namespace>> namespacePath() {
		String[] parts;
		// "/".split("/") returns an empty array, so the root gets a single empty segment to
		// produce one lookup of "/".
		if (isRoot()) {
			parts = new String[] { "" };
		} else {
			// "/a/b" splits to ["", "a", "b"], so the loop builds "/", "/a" and "/a/b" in turn.
			parts = _path.split("/");
		}

		List<Future<Namespace>> fs = new ArrayList<Future<Namespace>>(parts.length);
		final Namespace[] namespaces = new Namespace[parts.length];
		String ns = "/";
		String sep = "";
		for (int i = 0; i < parts.length; i++) {
			ns += (sep + parts[i]);
			NamespaceRef nsr = new NamespaceRef(ns);
			// Reverses the slot order: for three parts, "/a/b" (i=2) lands at index 0 and "/"
			// (i=0) at index 2, so the list runs from this namespace up to the root.
			final int pos = parts.length - 1 - i;
			// The lookups run concurrently, and each callback stores its result under the array's
			// lock.
			Future<Namespace> f = nsr.resolveInFuture().then(new FutureResult<Namespace>() {
				@Override
				public void result(Namespace r) throws Throwable {
					synchronized (namespaces) {
						namespaces[pos] = r;
					}
				}
			});
			fs.add(f);
			// After "/" the separator is empty, which avoids building "//a".
			sep = ns.endsWith("/") ? "" : "/";
		}

		// The rendezvous waits for every lookup before the array is wrapped, so all slots are
		// filled unless a lookup failed.
		return Future.rendezvous(fs).then(new DerivativeFuture<List<Namespace>, List<Namespace>>() {
			@Override
			protected void doFutureWork() throws Throwable {
				// Arrays.asList gives a fixed-size list backed by the shared array.
				setResult(Arrays.asList(namespaces));
			}
		});
	}

	public static void declareTransferable() {
		TransferableObjectRegistry.declare(TRANSFER_TYPE, new TransferableObjectFactory() {
			@Override
			public TransferableObject create(TransferableState s) throws Throwable {
				// Only slot 0, the path, is read, matching what transferableState writes.
				return new NamespaceRef(s.stringValue(0));
			}
		});
	}

	@Override
	public String transferableObjectType() {
		return TRANSFER_TYPE;
	}

	@Override
	public TransferableState transferableState() throws Throwable {
		// The state is built once with the path in slot 0 and then reused on every later call.
		if (_ts == null) {
			_ts = new TransferableState(this.transferableObjectType());
			_ts.set(0, _path);
		}
		return _ts;
	}
}
