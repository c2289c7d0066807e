/*
 * Client-side reference to an asset by id and version, with an optional server route. Resolution
 * uses the asset.get service: resolveServiceName and resolveServiceArgs supply the request,
 * instantiate builds the Asset from the reply, and instantiateLockToken builds the token when
 * locking. Most other methods build a message object and send it, passing an AssetUpdateResponse
 * tied to this ref and the caller's listener. The ref is also transferable: transferableState
 * stores id and version, and the factory registered by declareTransferable rebuilds a ref from
 * them. The static _getServices switch is shared by every ref and changes the arguments all of
 * them send.
 */
package arc.mf.model.asset;

import arc.exception.ThrowableUtil;
import arc.mf.client.ServerRoute;
import arc.mf.client.future.Future;
import arc.mf.client.future.FutureResultOrError;
import arc.mf.client.transferable.TransferableObject;
import arc.mf.client.transferable.TransferableObjectFactory;
import arc.mf.client.transferable.TransferableObjectRegistry;
import arc.mf.client.transferable.TransferableState;
import arc.mf.client.util.ActionListener;
import arc.mf.client.util.ConditionalOutcome;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.StateMonitor;
import arc.mf.model.asset.document.MetadataDefinition;
import arc.mf.model.asset.impl.AssetLockToken;
import arc.mf.model.asset.label.AssetLabelTypeRef;
import arc.mf.model.asset.messages.ArchiveCountExplodedAssets;
import arc.mf.model.asset.messages.AssetArchiveAssetCreate;
import arc.mf.model.asset.messages.AssetArchiveAssetDestroy;
import arc.mf.model.asset.messages.AssetCanRelate;
import arc.mf.model.asset.messages.AssetCanUnrelate;
import arc.mf.model.asset.messages.AssetExists;
import arc.mf.model.asset.messages.AssetLabelAdd;
import arc.mf.model.asset.messages.AssetLabelRemove;
import arc.mf.model.asset.messages.AssetLicenceAdd;
import arc.mf.model.asset.messages.AssetMemberQuery;
import arc.mf.model.asset.messages.AssetMembersAdd;
import arc.mf.model.asset.messages.AssetMembersRemove;
import arc.mf.model.asset.messages.AssetMembersRemoveAll;
import arc.mf.model.asset.messages.AssetMove;
import arc.mf.model.asset.messages.AssetRelate;
import arc.mf.model.asset.messages.AssetRename;
import arc.mf.model.asset.messages.AssetTagAdd;
import arc.mf.model.asset.messages.AssetTagRemove;
import arc.mf.model.asset.messages.AssetTemplateMetaGet;
import arc.mf.model.asset.messages.AssetUnrelate;
import arc.mf.model.asset.messages.AssetUpdateResponse;
import arc.mf.model.asset.messages.AssetVersionsGet;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.relationship.RelationshipTypeRef;
import arc.mf.model.asset.state.AssetStateChangeMonitor;
import arc.mf.model.dictionary.TermRef;
import arc.mf.model.licence.LicenceAssetRef;
import arc.mf.model.server.ServiceUsage;
import arc.mf.object.ObjectMessageResponse;
import arc.mf.object.ObjectRef;
import arc.mf.object.lock.LockToken;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.List;

public class AssetRef extends ObjectRef<Asset> implements Comparable<AssetRef>, TransferableObject {

	public static final String OBJECT_TYPE = "Asset";
	public static final String PERSISTENT_TYPE = "asset";
	public static final String TRANSFER_TYPE = "arc:asset";
	/**
	 * The version used by the one-argument constructor.
	 */
	public static final int VERSION_LATEST = 0;

	private ServerRoute _route;
	private long _id;
	private int _version;
	/**
	 * When true, resolution asks for the full geo shape even without a lock.
	 */
	private boolean _fullGeoShape=false;
	private boolean _isCollection=false;
	/**
	 * Built lazily and cached by transferableState.
	 */
	private TransferableState _ts;

	/**
	 * Static, so setResolveServices affects every AssetRef; when true, resolve requests a summary
	 * service format and each known service usage.
	 */
	private static boolean _getServices = false;

	public AssetRef(long assetId) {
		this(assetId, VERSION_LATEST);
	}

	public AssetRef(long assetId, int version) {
		this(null, assetId, version);
	}

	/**
	 * The shorter public constructors pass a null route here.
	 */
	public AssetRef(ServerRoute route, long assetId, int version) {
		_route = route;
		_id = assetId;
		_version = version;
	}
	
	public void setFullGeoShape(boolean fullGeoShape) {
		_fullGeoShape=fullGeoShape;
	}

	protected AssetRef(XmlDoc.Element xe) throws Throwable {
		_route = new ServerRoute(xe.value("@proute"));
		_id = xe.longValue();
		_version = xe.intValue("@version");
	}

	public AssetRef(Asset a) {
		super(a);
		_id = a.id();
		_version = a.version();
	}

	public static void setResolveServices(boolean resolve) {
		_getServices = resolve;
	}

	@Override
	public ServerRoute serverRoute() {
		return _route;
	}

	public long id() {
		return _id;
	}

	public int version() {
		return _version;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof AssetRef) {
			return equals((AssetRef) o);
		}
		return false;
	}

	/**
	 * Identity is the id and version only; the route and flags are ignored, so version 0 and
	 * version 3 of asset 42 are unequal.
	 */
	public boolean equals(AssetRef o) {
		if (id() != o.id()) {
			return false;
		}
		if (version() != o.version()) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// The hash uses the id alone, cast to int. Equal refs share an id, so it agrees with
		// equals, though all versions of one asset share a hash.
		return (int) id();
	}

	/**
	 * Set to true if you wish to pull calculated shape of geo-shaped
	 * asset, even if not locking
	 * @param full Pull in full (simplified) shape of geo-shaped asset.
	 */
	public void setRetrieveFullGeoShape(boolean full) {
		_fullGeoShape=full;
	}

	@Override
	public String idToString() {
		// Asset 42 at version 0 gives "42 [0]".
		return id() + " [" + version() + "]";
	}

	public boolean isCollection() {
		return _isCollection;
	}

	@Override
	protected Asset instantiate(XmlDoc.Element xe) throws Throwable {
		// The collection flag is recorded before the Asset is built from the asset child.
		_isCollection = xe.booleanValue("asset/@collection", false);
		return new Asset(xe.element("asset"));
	}
	
	@Override
	protected LockToken instantiateLockToken(XmlDoc.Element xe) throws Throwable {
		// A lock reply without asset/lock raises an error. Only the part of the id after its last
		// dot is parsed as the long id, so "1.2.42" gives 42.
		ServerRoute route = new ServerRoute(xe.value("asset/@proute"));
		String id = xe.value("asset/@id");
		XmlDoc.Element le = xe.element("asset/lock");
		if(le == null) {
			throw new Exception("Lock failed for asset " + id + ": no lock token");
		}
		int idx = id.lastIndexOf('.');
		if (idx != -1) {
			id = id.substring(idx + 1);
		}
		return new AssetLockToken(route, Long.parseLong(id));
	}

	public String referentTypeName() {
		return OBJECT_TYPE;
	}

	protected void resolveServiceArgs(XmlStringWriter w) throws Throwable {
		resolveServiceArgs(w, false);
	}

	@Override
	protected void resolveServiceArgs(XmlStringWriter w, boolean lock)
			throws Throwable {
		// The id is always sent, and so is get-content-status, which supplies what
		// AssetContentStatus reads. A lock adds a transient lock with timeout 60 and also forces
		// the full geo shape.
		w.add("id", _id);
		if (lock) {
			// The array holds attribute name and value pairs: type=transient and timeout=60.
			w.add("lock", new String[] { "type", "transient", "timeout", "60"}, true );
		}
		if (lock || _fullGeoShape) {
			w.add("get-full-geo-shape", true);
		}
		w.add("get-content-status", true);
		if (_getServices) {
			w.add("service-format", "summary");
			if (ServiceUsage.serviceUsage() != null) {
				for (String usage : ServiceUsage.serviceUsage()) {
					w.add("service-usage", usage);
				}
			}
		}
	}

	@Override
	protected String resolveServiceName() {
		return "asset.get";
	}

	public boolean supportLocking() {
		return true;
	}

	public StateMonitor monitor(StateChangeListener l) {
		return AssetStateChangeMonitor.add(this, l);
	}


	public static void exists(String assetPath,
			ObjectMessageResponse<Boolean> rh) throws Throwable {
		new AssetExists(assetPath).send(rh);
	}

	public void rename(String to) {

	}

	/**
	 * The server reply goes to AssetUpdateResponse with this ref and the listener; the update
	 * methods below follow the same pattern.
	 */
	public void rename(String to, ActionListener al) throws Throwable {
		new AssetRename(_route, _id, to)
				.send(new AssetUpdateResponse(this, al));
	}

	/**
	 * Move this asset to a different name space
	 * @param ns The target namespace to move it to
	 * @throws Throwable
	 */
	public void moveTo(NamespaceRef ns) throws Throwable {
		// Sends the move with a null listener.
		moveTo(ns,null);
	}

	/**
	 * Move this asset to a different name space
	 * @param ns The target namespace to move it to
	 * @param al {@link ActionListener} that will be executed after the move is actioned by the server
	 * @throws Throwable
	 */
	public void moveTo(NamespaceRef ns, ActionListener al) throws Throwable {
		new AssetMove(_route, _id, ns)
				.send(new AssetUpdateResponse(this, al));
	}

	public void templateMetadata(ObjectMessageResponse<List<MetadataDefinition>> rh)
			throws Throwable {
		new AssetTemplateMetaGet(this).send(rh);
	}

	/**
	 * Wraps the callback form: doFutureWork sends the request and completes the future with
	 * setResult when the reply arrives.
	 */
	public Future<List<MetadataDefinition>> templateMetadata() {
		return new Future<List<MetadataDefinition>>() {
			@Override
			protected void doFutureWork() throws Throwable {
				templateMetadata(new ObjectMessageResponse<List<MetadataDefinition>>() {
					@Override
					public void responded(List<MetadataDefinition> r) {
						setResult(r);
					}
				});
			}
		};
	}

	public void addMembers(List<AssetRef> assets, ActionListener al)
			throws Throwable {
		new AssetMembersAdd(this, assets)
				.send(new AssetUpdateResponse(this, al));
	}

	public void addMembers(String where, ActionListener al) throws Throwable {
		new AssetMembersAdd(this, where).send(new AssetUpdateResponse(this, al));
	}

	public void removeMembers(List<AssetRef> assets, ActionListener al)
			throws Throwable {
		new AssetMembersRemove(this, assets).send(new AssetUpdateResponse(this,
				al));
	}

	public void removeMembers(String where, ActionListener al) throws Throwable {
		new AssetMembersRemove(this, where).send(new AssetUpdateResponse(this,
				al));
	}

	public void removeAllMembers(ActionListener al) throws Throwable {
		new AssetMembersRemoveAll(this).send(new AssetUpdateResponse(this, al));
	}

	public void addMemberQuery(String where, String name,
			ObjectMessageResponse<Integer> rh) throws Throwable {
		// Packs the where clause and name into a MemberQuery and sends it through the other
		// overload.
		addMemberQuery(new Asset.MemberQuery(where, name), rh);
	}

	public void addMemberQuery(Asset.MemberQuery qr,
			ObjectMessageResponse<Integer> rh) throws Throwable {
		new AssetMemberQuery.Add(this, qr).send(rh);
	}

	public void setMemberQuery(Asset.MemberQuery qr, ActionListener al)
			throws Throwable {
		new AssetMemberQuery.Set(this, qr).send(new AssetUpdateResponse(this, al));
	}

	public void removeMemberQuery(Asset.MemberQuery qr, ActionListener al)
			throws Throwable {
		// Removal is by query id only, so only qr.id() matters here.
		removeMemberQuery(qr.id(), al);
	}

	public void removeMemberQuery(int qid, ActionListener al) throws Throwable {
		new AssetMemberQuery.Remove(this, qid)
				.send(new AssetUpdateResponse(this, al));
	}

	public void canRelate(RelationshipTypeRef rtRef, List<AssetRef> assets,
			ObjectMessageResponse<ConditionalOutcome> rh) throws Throwable {
		// Only asks the server whether the relation is allowed and reports a ConditionalOutcome;
		// it does not relate anything.
		new AssetCanRelate(this, rtRef, assets).send(rh);
	}

	public void relate(RelationshipTypeRef rtRef, List<AssetRef> assets,
			ActionListener al) throws Throwable {
		new AssetRelate(this, rtRef, assets).send(new AssetUpdateResponse(this,
				al));
	}

	public void canUnrelate(RelationshipTypeRef rtRef, AssetRef asset,
			ObjectMessageResponse<ConditionalOutcome> rh) throws Throwable {
		new AssetCanUnrelate(this, rtRef, asset).send(rh);
	}

	public void unrelate(RelationshipTypeRef rtRef, AssetRef asset,
			ActionListener al) throws Throwable {
		new AssetUnrelate(this, rtRef, asset).send(new AssetUpdateResponse(
				this, al));
	}

	public void versions(ObjectMessageResponse<List<AssetVersion>> rh)
			throws Throwable {
		new AssetVersionsGet(this).send(rh);
	}

	public void addLicences(List<AssetRef> licences, ActionListener al)
			throws Throwable {
		new AssetLicenceAdd(this, licences).send(new AssetUpdateResponse(this,
				al));
	}

	public void addLabel(AssetLabelTypeRef label, ActionListener al)
			throws Throwable {
		new AssetLabelAdd(this, label).send(new AssetUpdateResponse(this, al));
	}

	public void removeLabel(AssetLabelTypeRef label) throws Throwable {
		removeLabel(label, null);
	}

	public void removeLabel(AssetLabelTypeRef label, ActionListener al)
			throws Throwable {
		new AssetLabelRemove(this, label).send(new AssetUpdateResponse(this, al));
	}

	public void addTag(TermRef term, String description)
			throws Throwable {
		addTag(term, description, null);
	}
	
	public void addTag(TermRef term, String description, ActionListener al)
			throws Throwable {
		new AssetTagAdd(this, term, description).send(new AssetUpdateResponse(
				this, al));
	}

	public void countExplodedAssets(ObjectMessageResponse<Long> rh)
			throws Throwable {
		new ArchiveCountExplodedAssets(this).send(rh);
	}

	public void destroyExplodedAssets(ActionListener al) throws Throwable {
		new AssetArchiveAssetDestroy(this).send(new AssetUpdateResponse(
				this, al));
	}

	public void explodeArchive(String namespace, String suffix,
			String expression, String template, boolean inheritLicences,
			boolean destroyExistingAssets, ActionListener al) throws Throwable {
		new AssetArchiveAssetCreate(this, namespace, suffix, expression, template,
				inheritLicences, destroyExistingAssets).send(new AssetUpdateResponse(
				this, al));
	}

	public void removeTag(AssetTag tag) throws Throwable {
		removeTag(tag,null);
	}
	
	public void removeTag(AssetTag tag, ActionListener al) throws Throwable {
		new AssetTagRemove(this, tag).send(new AssetUpdateResponse(
				this, al));
	}

	/**
	 * Removes the given licence. The action listener's executed method
	 * will be executed with 'updated' being true if it was removed, and
	 * false if there was an error.
	 */
	public void removeLicence(final LicenceAssetRef licenceAsset,
			final ActionListener al) throws Throwable {
		// Adapts the future form to a listener: success calls executed(true), and an error calls
		// executed(false) inside ThrowableUtil.runWithError, labelled with the licence id.
		removeLicence(licenceAsset)
				.then(new FutureResultOrError<Void>() {
					@Override
					public void result(Void r) throws Throwable {
						al.executed(true);
					}

					@Override
					public boolean error(Throwable e) {
						ThrowableUtil.runWithError("remove licence from " + licenceAsset.id(),
								new ThrowableUtil.RunnableWithError() {
									@Override
									public void run() throws Throwable {
										al.executed(false);
									}
								});
						return false;
					}
				});
	}

	/**
	 * Returns a future to remove the given licence.
	 */
	public Future<Void> removeLicence(LicenceAssetRef licenceAsset) throws Throwable {
		// The arguments are this asset's id and the licence id, sent directly to
		// ASSET_LICENCE_REMOVE rather than through a message class.
		XmlStringWriter w = new XmlStringWriter();
		w.add("id", _id);
		w.add("licence", licenceAsset.id());
		return AssetServices.ASSET_LICENCE_REMOVE.call(w.document());
	}

	/**
	 * Orders by id and then by version. Equal ids return the version difference, so (42, v3)
	 * against (42, v1) gives 2. Ids are compared rather than subtracted, which avoids truncating a
	 * long difference to int.
	 */
	public int compareTo(AssetRef oa) {
		if(id() ==oa.id() ) {
			return version() - oa.version();
		}
		if(id() < oa.id()) {
			return -1;
		} 
		return 1;
	}

	@Override
	public String toString() {
		return "id="+id()+" [v="+version()+"]";
	}

	@Override
	public String transferableObjectType() {
		return TRANSFER_TYPE;
	}

	@Override
	public TransferableState transferableState() throws Throwable {
		// Slot 0 holds the id and slot 1 the version; the route and the flags are not stored.
		if(_ts == null) {
			_ts = new TransferableState( transferableObjectType());
			_ts.set( 0, _id);
			_ts.set( 1, _version);
		}
		return _ts;
	}

	/**
	 * The registered factory rebuilds from slots 0 and 1 through the two-argument constructor, so
	 * recreated refs have a null route and default flags.
	 */
	public static void declareTransferable() {
		TransferableObjectRegistry.declare(TRANSFER_TYPE,
				new TransferableObjectFactory() {
					@Override
					public TransferableObject create(TransferableState s) throws Throwable {
						
						return new AssetRef(s.longValue(0), s.intValue(1));
					}
				});
	}
}
