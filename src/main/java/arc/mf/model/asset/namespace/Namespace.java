/*
 * Represents a namespace, either read from a server XML description or built from a path and name
 * before it is created, and writes it back as service arguments. The XML constructor fills every
 * field, including the access table, visibility, ACLs, per-application settings and quotas. The
 * path-only constructor leaves those fields null, so permission checks work only on objects built
 * from XML. The message methods wrap this object in create, update, rename, destroy or settings
 * messages and send them with the caller's handler.
 */
package arc.mf.model.asset.namespace;

import arc.gui.object.action.ActionMessageResponse;
import arc.mf.access.AccessControlledResource;
import arc.mf.access.AccessToken;
import arc.mf.access.ActorRef;
import arc.mf.access.MetadataAccessControlList;
import arc.mf.access.Permission;
import arc.mf.client.util.ActionListener;
import arc.mf.model.asset.access.AccessControlList;
import arc.mf.model.asset.model.AssetModelRef;
import arc.mf.model.asset.namespace.message.ApplicationSettingsSet;
import arc.mf.model.asset.namespace.message.CreateNamespace;
import arc.mf.model.asset.namespace.message.DestroyNamespace;
import arc.mf.model.asset.namespace.message.RenameNamespace;
import arc.mf.model.asset.namespace.message.UpdateNamespace;
import arc.mf.model.asset.namespace.message.UpdateNamespaceDescription;
import arc.mf.model.asset.namespace.template.NamespaceTemplateSetRef;
import arc.mf.model.authentication.UserRef;
import arc.mf.model.quota.NamespaceQuota;
import arc.mf.model.quota.Quota;
import arc.mf.model.store.DataStorePolicyRef;
import arc.mf.model.store.DataStoreRef;
import arc.mf.object.CanBeDestroyed;
import arc.mf.object.ObjectMessageResponse;
import arc.utils.ListUtil;
import arc.utils.Transformer;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Namespace implements AccessControlledResource, CanBeDestroyed {

    /**
     * Passed by NamespaceAccess as the resource type of every local access token it creates.
     */
    public static final String RESOURCE_TYPE = "namespace";
    public static final String ROOT_PATH = "/";
    public static final String PATH_SEPARATOR = "/";

    /**
     * These namespace-specific permissions are registered in NamespaceAccess next to the generic
     * ones, so each of them has a token once the object is built from XML.
     */
    public static final Permission RENAME = new Permission("RENAME");
    public static final Permission CREATE_ASSETS = new Permission("CREATE-ASSETS");
    public static final Permission ACCESS_ASSETS = new Permission("ACCESS-ASSETS");
    public static final Permission MODIFY_ASSETS = new Permission("MODIFY-ASSETS");
    public static final Permission DESTROY_ASSETS = new Permission("DESTROY-ASSETS");
    public static final Permission ACCESS_ASSET_CONTENT = new Permission("ACCESS-ASSET-CONTENT");
    public static final Permission MODIFY_ASSET_CONTENT = new Permission("MODIFY-ASSET-CONTENT");

    private String _path;
    private String _name;
    private String _description;
    private Date _ctime;
    private Date _mtime;
    private UserRef _creator;
    private UserRef _modifier;
    private DataStoreRef _store;
    private DataStorePolicyRef _storePolicy;
    private AssetModelRef _model;
    private Collection<Quota> _quotas;
    private NamespaceAccess _access;
    private boolean _visible = true;
    private List<ActorRef> _visibleTo;
    private MetadataAccessControlList _metadataAcl;
    private AccessControlList _acl;
    private NamespaceTemplateSetRef _templates;
    private Map<String, XmlDoc.Element> _settings;
    private XmlDoc.Element _assetMeta;

    // Prefix used for application-specific namespace settings.
    private static String _appSettingsPrefix = null;


    private long _nsid;

    /**
     * Intended for a namespace that does not exist yet: every other field stays null. Because
     * _access is null, have() and its wrappers cannot be used on such an object.
     */
    public Namespace(String path, String name) {
        _path = path;
        _name = name;
        _description = null;
        _ctime = null;
        _mtime = null;
        _creator = null;
        _modifier = null;
        _store = null;
        _storePolicy = null;
        _access = null;
        _metadataAcl = null;
        _acl = null;
        _templates = null;
        _settings = null;
        _assetMeta = null;
    }

    public Namespace(XmlDoc.Element xe) throws Throwable {
    	_nsid = xe.longValue("@id");
        _path = xe.value("path");
        _name = xe.value("name");
        _description = xe.value("description");
        _ctime = xe.dateValue("ctime");
        _mtime = xe.dateValue("mtime");
        // user() maps a missing creator or modifier element to null rather than failing.
        _creator = user(xe.element("creator"));
        _modifier = user(xe.element("modifier"));
        _assetMeta = xe.element("asset-meta");

        String sname = xe.value("store");
        if (sname == null) {
            _store = null;
        } else {
            _store = new DataStoreRef(sname);
        }
        String sp = xe.value("store-policy");
        if(sp != null){
        	_storePolicy = new DataStorePolicyRef(sp);

        }
        // The root namespace never keeps a name, whatever the XML says. The "path" element must be
        // present, or this line throws.
        if(_path.equals("/")) {
        	_name = null;
        }

        // NamespaceAccess reads each permission flag from this element.
        _access = new NamespaceAccess(_path, xe.element("access"));
        _visible = xe.booleanValue("@visible", true);
        _visibleTo = xe.elements("visible-to/actor", new Transformer<XmlDoc.Element, ActorRef>() {

			@Override
			public ActorRef transform(XmlDoc.Element ae) throws Throwable {
				// An actor without @id gets the id -1.
				return new ActorRef(ae.longValue("@id", -1L), ae.value("@type"), ae.value());
			}
		});
        _templates = new NamespaceTemplateSetRef(new NamespaceRef(this));
        // When elements() returns null (no acl elements), _acl stays null and hasACL() reports
        // false.
        List<XmlDoc.Element> aes = xe.elements("acl");
        if (aes == null) {
            _acl = null;
        } else {
            _acl = new AccessControlList(aes);
        }
        List<XmlDoc.Element> mes = xe.elements("meta-acl");
        if (mes == null) {
            _metadataAcl = null;
        } else {
            _metadataAcl = new MetadataAccessControlList(mes);
        }

        // Asset model
        String model = xe.value("model");
        _model = model == null ? null : new AssetModelRef(model);


        // Application-specific settings, keyed by application
        List<XmlDoc.Element> ses = xe.elements("settings");
        if (ses != null) {
        	// Keyed by @app. If two settings elements share an app, the later one replaces the
        	// earlier one. With no settings elements the map stays null, and both
        	// application-setting getters return null.
        	_settings = new HashMap<String, XmlDoc.Element>();
        	for (XmlDoc.Element se : ses) {
        		String app = se.value("@app");
        		_settings.put(app, se);
        	}
        }

        // Quota. Might be inherited
        _quotas = NamespaceQuota.create(this, xe.element("quota"));
    }

    /**
     * Get the prefix used for application-specific namespace settings.
     */
    public static String applicationSettingsPrefix() {
        return _appSettingsPrefix;
    }

    /**
     * Set the prefix used for application-specific namespace settings.
     *
     * @param prefix the prefix
     */
    public static void setApplicationSettingsPrefix(String prefix) {
        _appSettingsPrefix = prefix;
    }

    private static UserRef user(XmlDoc.Element ue) throws Throwable {
        if (ue == null) {
            return null;
        }
        return new UserRef(ue);
    }

    /**
     * Overloads rather than overrides Object.equals, so hash-based collections still compare by
     * identity. Throws if n is null.
     */
    public boolean equals(Namespace n) {
        return path().equals(n.path());
    }

    public boolean isRoot() {
        return isRootPath(path());
    }

    /**
     * Returns a parent namespace or null if this is the root namespace.
     */
    public NamespaceRef parent() {
    	// The root has no parent, so callers must handle null here.
    	if (isRoot()) {
    		return null;
    	}
        return new NamespaceRef(parentPath());
    }

    public String parentPath() {
        return parentPath(_path);
    }

    public String path() {
        return _path;
    }

    public String name() {
        return _name;
    }

    public String description() {
        return _description;
    }

    public void setDescription(final String description) {
        _description = description;
    }

    public Date createTime() {
        return _ctime;
    }

    public Date modifyTime() {
        return _mtime;
    }

    public UserRef creator() {
        return _creator;
    }

    public UserRef modifier() {
        return _modifier;
    }

    public DataStoreRef dataStore() {
        return _store;
    }
    public void setStore(DataStoreRef store){
    	_store = store;
    }
    public DataStorePolicyRef dataStorePolicy(){
    	return _storePolicy;
    }
    public void setStorePolicy(DataStorePolicyRef policy){
    	_storePolicy = policy;
    }

    public AssetModelRef model() {
        return _model;
    }
    public void setModel(final AssetModelRef model) {
        _model = model;
    }
    public NamespaceTemplateSetRef templates() {
        return _templates;
    }

    public boolean hasACL() {
        if (_acl == null) {
            return false;
        }
        return true;
    }

    public AccessControlList acl() {
        return _acl;
    }

    /**
     * Namespace metadata level access control list.
     */
    public MetadataAccessControlList metadataAcl() {
        return _metadataAcl;
    }

    public boolean visible() {
        return _visible;
    }

    public boolean hasRestrictedVisibility() {
        if (ListUtil.isEmpty(_visibleTo)) {
            return false;
        }
        return true;
    }

    public List<ActorRef> visibleTo() {
        return _visibleTo;
    }

    public boolean hasAssetMetadata() {
        if (_assetMeta == null) {
            return false;
        }
        return true;
    }

    public XmlDoc.Element assetMetadata() {
        return _assetMeta;
    }

    /**
     * Trailing separators are stripped first. For example, "/a/b/" becomes "/a/b", the last '/' is
     * at index 2, and the result is "/a". For "/a" the index is 0, for "a" it is -1, and "/"
     * strips to "" with index -1, so all three give "/".
     */
    public static String parentPath(String path) {
        while (path.endsWith(PATH_SEPARATOR)) {
            path = path.substring(0, path.length() - 1);
        }
        int idx = path.lastIndexOf('/');
        if (idx != -1 && idx != 0) {
            return path.substring(0, idx);
        }
        return ROOT_PATH;
    }

    public NamespaceSetRef namespaces() {
        return new NamespaceSetRef(new NamespaceRef(this));
    }

    /**
     * A null path counts as the root.
     */
    public static boolean isRootPath(String path) {
        if (path == null) {
            return true;
        }
        if (path.equals(ROOT_PATH)) {
            return true;
        }
        return false;
    }

    @Override
    public AccessToken accessToken(Permission permission) {
        // Returns null for a null permission. A permission that NamespaceAccess does not hold
        // raises AssertionError.
        return _access.accessToken(permission);
    }

    @Override
    public boolean have(Permission permission) {
        AccessToken token = accessToken(permission);
        // The assert runs only with -ea. Without it, a null token from a null permission makes the
        // next line throw NullPointerException.
        assert (token != null) : "Permission not supported: " + permission;
        return token.haveAccess();
    }

    public boolean canAdminister() {
        return have(Permission.ADMINISTER);
    }

    public boolean canAccessAssets() {
        return have(ACCESS_ASSETS);
    }

    public boolean canAccessAssetContent() {
        return have(ACCESS_ASSET_CONTENT);
    }

    /**
     * Returns a fresh copy of the keys, so changing the list does not touch the settings. The
     * order follows the HashMap and is not defined.
     */
    public List<String> applicationSettingNames() {
        if (_settings == null) {
            return null;
        }
        return new ArrayList<String>(_settings.keySet());
    }

    public XmlDoc.Element applicationSettings(String app) {
        if (_settings == null) {
            return null;
        }
        return _settings.get(app);
    }

    @Override
    public String resourceName() {
        // Returns a fixed display label, distinct from RESOURCE_TYPE.
        return "Collection";
    }

    ///////////////////////////////////////////////////////////////////
    // Messages
    ///////////////////////////////////////////////////////////////////
    public void create(ObjectMessageResponse<NamespaceRef> rh)
            throws Throwable {
        new CreateNamespace(this).send(rh);
    }

    /**
     * The path is always written. Description, store, store policy and model are written only when
     * non-null, so an unset field is left out rather than sent empty.
     */
    public void createServiceArgs(XmlWriter w) throws Throwable {
        w.add("namespace", _path);
        if (_description != null) {
        	w.add("description", _description);
        }
        if (_store != null) {
        	w.add("store", _store.name());
        }
        if (_storePolicy != null) {
        	w.add("store-policy", _storePolicy.name());
        }
        if (_model != null) {
            w.add("model", _model.name());
        }
    }

    /**
     * Writes the same elements under the same null rules as createServiceArgs.
     */
    public void updateServiceArgs(XmlWriter w) throws Throwable {
        w.add("namespace", _path);
        if (_description != null) {
            w.add("description", _description);
        }
        if (_store != null) {
            w.add("store", _store.name());
        }
        if (_storePolicy != null) {
        	w.add("store-policy", _storePolicy.name());
        }
        if (_model != null) {
            w.add("model", _model.name());
        }
    }

    public void updateDescriptionServiceArgs(XmlWriter w) throws Throwable {
        w.add("namespace", _path);
        // Unlike updateServiceArgs, the description is added unconditionally.
        w.add("description", _description);
    }

    public void updateDescription(ObjectMessageResponse<Boolean> rh)
            throws Throwable {
        new UpdateNamespaceDescription(this).send(rh);
    }

    public void update(ObjectMessageResponse<Boolean> rh)
            throws Throwable {
        new UpdateNamespace(this).send(rh);
    }

    public void rename(String to, ObjectMessageResponse<Boolean> rh)
            throws Throwable {
        new RenameNamespace(this, to).send(rh);
    }

    @Override
    public void destroy(final ActionListener l) throws Throwable {
        // ActionMessageResponse adapts the plain listener to the message response the send call
        // expects.
        new DestroyNamespace(this).send(new ActionMessageResponse(l));
    }

    public void setApplicationSettings(String app, XmlDoc.Element se, final ActionListener l) throws Throwable {
        new ApplicationSettingsSet(this, app, se).send(new ActionMessageResponse(l));
    }

    /**
     * Get all quotas that are active on this namespace. (This also includes
     * quotas that are inherited from ancestor namespaces).
     */
    public Collection<Quota> quotas() {
		return _quotas;
	}

    public boolean hasQuota() {
        if (_quotas == null || _quotas.size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Get the quota with the least available space. It can either be the quota
     * defined at this namespace level or an inherited quota from one of the
     * ancestor namespaces, whichever is smaller. On a tie, a quota defined at
     * this namespace level is preferred.
     *
     * @return null if no quota is set for this namespace.
     */
    public Quota leastAvailableQuota() {
        // Example: inherited A has 50 available, own B has 50, and inherited C has 80. A is taken
        // first, since least is null. B ties at 50, and because it is not inherited it replaces A.
        // C is above the minimum and is skipped, so the result is B. An inherited quota that ties
        // after an own one does not replace it.
        if (!hasQuota()) {
            return null;
        }
        Quota least = null;
        long minAvailable = Long.MAX_VALUE;
        for (Quota quota : _quotas) {
            long available = quota.avaliable();
            if (available <= minAvailable) {
                // Only a strictly smaller value, or the first quota seen, replaces the current
                // choice. Ties are settled by the check below.
                if (least == null || available < minAvailable) {
                    least = quota;
                }
                if (!quota.isInherited()) {
                    least = quota;
                }
                minAvailable = available;
            }
        }
        return least;
    }

	public long id() {
		return _nsid;
	}

}
