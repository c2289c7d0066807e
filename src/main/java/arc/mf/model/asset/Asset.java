/*
 * Holds one asset as described by a server XML element: the constructor reads every attribute and
 * child once into fields, and the accessors return them as read. Permission checks go through an
 * AssetAccess built from the access element. destroy and the template metadata methods send
 * messages that refer back to this asset. Content and geoshape stay null when their elements are
 * absent, and related, tags and parents stay null when the element lookup returns null.
 */
package arc.mf.model.asset;

import arc.mf.dtype.HierarchicalId;
import arc.gui.object.action.ActionMessageResponse;
import arc.mf.access.AccessControlledResource;
import arc.mf.access.AccessToken;
import arc.mf.access.Permission;
import arc.mf.client.ServerRoute;
import arc.mf.client.util.ActionListener;
import arc.mf.dtype.AlternateIdValue;
import arc.mf.dtype.CiteableId;
import arc.mf.model.asset.document.MetadataDefinition;
import arc.mf.model.asset.messages.AssetDestroy;
import arc.mf.model.asset.messages.AssetTemplateMetaGet;
import arc.mf.model.asset.messages.AssetXMLTemplateMetaGet;
import arc.mf.model.asset.model.AssetModelEntityRef;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.relationship.Related;
import arc.mf.model.asset.relationship.RelationshipTypeRef;
import arc.mf.model.authentication.UserRef;
import arc.mf.model.geo.GeoShape;
import arc.mf.model.geo.GeoShapeFactory;
import arc.mf.model.licence.LicenceAssetRef;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.type.MimeTypeRef;
import arc.mf.object.CanBeDestroyed;
import arc.mf.object.ObjectMessageResponse;
import arc.utils.BitUtil;
import arc.utils.FileUtil;
import arc.utils.ObjectUtil;
import arc.utils.Predicate;
import arc.utils.Transform;
import arc.utils.Transformer;
import arc.xml.XmlDoc.Element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * An object that holds metadata for an asset. It is created from an XML
 * element describing the asset.
 */
public class Asset implements AccessControlledResource, CanBeDestroyed {

    public static final String RESOURCE_TYPE = "asset";

    public static final Permission ACCESS = Permission.ACCESS;

    public static final Permission MODIFY = Permission.MODIFY;

    public static final Permission DESTROY = Permission.DESTROY;

    /**
     * Asset-specific permissions beside the shared ones; AssetAccess sets tokens for the two
     * content permissions but not for LICENCE.
     */
    public static final Permission ACCESS_CONTENT = new Permission("ACCESS-CONTENT");

    public static final Permission MODIFY_CONTENT = new Permission("MODIFY-CONTENT");

    public static final Permission LICENCE = new Permission("LICENCE");

    /**
     * Bit masks for _flags, one bit each, so both booleans fit in a single byte.
     */
    private static final byte IS_COLLECTION = 1;
    private static final byte IS_LICENCE = 2;

    private ServerRoute _route;
    private AssetId _id;
    private int _version;
    private byte _flags;
    private NamespaceRef _ns;
    private String _name;
    private String _description;
    private MimeTypeRef _type;
    private AssetModelEntityRef _me;
    private CiteableId _cid;
    private HierarchicalId _rid;
    private Collection<AlternateIdValue> _alternateIds;
    /**
     * Server clock time read from stime, with 0 as the default.
     */
    private long _stime;
    private Date _ctime;
    private Date _mtime;
    private UserRef _createdBy;
    private UserRef _modifiedBy;
    private Element _meta;
    private GeoShape _shape;
    private AssetAccess _access;
    private AssetContent _content;
    private List<Related> _related;
    private List<AssetTag> _tags;
    private List<AssetRef> _parents;
    private List<MemberQuery> _queries;
    private List<ServiceRef> _services;
    private List<LicenceAssetRef> _licences;

    /**
     * A member query of a collection asset; the id defaults to -1 and the name to null when not
     * given.
     */
    public static class MemberQuery {
        private int _id;
        private String _name;
        private String _query;

        public MemberQuery(int id, String query, String name) {
            _id = id;
            _query = query;
            _name = name;
        }

        public MemberQuery(String query, String name) {
            this(-1, query, name);
        }

        public MemberQuery(String query) {
            this(query, null);
        }

        public int id() {
            return _id;
        }

        public String name() {
            return _name;
        }

        public void setName(String value) {
            _name = value;
        }

        public String query() {
            return _query;
        }

        public void setQuery(String value) {
            _query = value;
        }
    }

    protected Asset(Element xe) throws Throwable {

        _route = new ServerRoute(xe.value("@proute"));

        _id = AssetId.id(xe.value("@id"));
        _version = xe.intValue("@version");

        // Flags must be set before the member query step below, which reads isCollection.
        _flags = BitUtil.setIf(_flags, IS_COLLECTION, xe.booleanValue("@collection", false));
        _flags = BitUtil.setIf(_flags, IS_LICENCE, xe.booleanValue("@licence", false));

        _stime = xe.longValue("stime", 0);

        // cid and rid are parsed only when present and otherwise stay null.
        String cid = xe.value("cid");
        if (cid != null) {
            _cid = CiteableId.parseCiteableId(cid);
        }

        String rid = xe.value("rid");
        if (rid != null) {
            _rid = HierarchicalId.parse(rid);
        }

        _alternateIds = xe.elements("alternate-id", new Transformer<Element, AlternateIdValue>() {
            @Override
            public AlternateIdValue transform(Element aid) throws Throwable {
                return new AlternateIdValue(aid.value("@type"), aid.value());
            }
        });
        _ns = new NamespaceRef(xe.value("namespace"));
        _name = xe.value("name");
        _description = xe.value("description");
        String type = xe.value("type");
        _type = type == null ? null : new MimeTypeRef(type);
        String model = xe.value("model");
        _me = model == null ? null : new AssetModelEntityRef(model);
        _ctime = xe.dateValue("ctime");
        _mtime = xe.dateValue("mtime");
        _createdBy = UserRef.create(xe.element("creator"));
        _modifiedBy = UserRef.create(xe.element("modifier"));
        // Tokens are keyed by a path made of the id's string form, a colon and the version, so two
        // versions of one asset get different paths.
        _access = new AssetAccess(_id + ":" + _version, xe.element("access"));

        _meta = xe.element("meta");
        Element se = xe.element("geoshape");
        if (se == null) {
            _shape = null;
        } else {
            _shape = GeoShapeFactory.create(se.value("@type"), se);
        }
        Element ce = xe.element("content");
        if (ce == null) {
            _content = null;
        } else {
            _content = new AssetContent(ce);
        }

        // Each to element becomes one Related carrying the type of its enclosing related element;
        // a related element of type attachment holding two to elements adds two entries.
        List<Element> res = xe.elements("related");
        if (res == null) {
            _related = null;
        } else {
            _related = new ArrayList<Related>();
            for (Element re : res) {
                RelationshipTypeRef rt = new RelationshipTypeRef(re.value("@type"));
                List<Element> tes = re.elements("to");
                if (tes != null) {
                    for (Element te : tes) {
                        _related.add(new Related(rt, new AssetRef(te.longValue())));
                    }
                }
            }
        }
        List<Element> tes = xe.elements("tag");
        if (tes == null) {
            _tags = null;
        } else {
            _tags = new ArrayList<AssetTag>(tes.size());
            for (Element te : tes) {
                _tags.add(new AssetTag(te));
            }
        }
        List<Element> parents = xe.elements("parent");
        if (parents == null) {
            _parents = null;
        } else {
            _parents = new ArrayList<AssetRef>(parents.size());
            for (Element p : parents) {
                _parents.add(new AssetRef(p.longValue()));
            }
        }
        // Member queries are read only for collections; a query without a name attribute gets an
        // empty name.
        if (isCollection()) {
            List<Element> queries = xe.elements("members/query");
            if (queries != null) {
                _queries = new ArrayList<Asset.MemberQuery>();
                for (Element e : queries) {
                    _queries
                            .add(new Asset.MemberQuery(e.intValue("@id"), e.value(), e.stringValue("@name", "")));
                }
            }
        }

        _services = xe.elements("services/service", new Transformer<Element, ServiceRef>() {
            @Override
            public ServiceRef transform(Element se) throws Throwable {
                return new ServiceRef(se.value("@name"), se.value("label"), se.value("description"),
                        Boolean.valueOf(se.booleanValue("@access")));
            }
        });

        // Each licence element gives the licence asset id from its value, plus its name and its
        // active and administer flags.
        _licences = xe.elements("licences/licence", new Transformer<Element, LicenceAssetRef>() {
            @Override
            public LicenceAssetRef transform(Element le) throws Throwable {
                return new LicenceAssetRef(le.longValue(), le.value("@name"), le.booleanValue("@active"),
                        le.booleanValue("@administer"));
            }
        });
    }

    public ServerRoute serverRoute() {

        return _route;
    }

    public long server() {

        return _id.server();
    }

    public AssetId serverQualifiedId() {

        return _id;
    }

    public long id() {

        return _id.id();
    }

    public int version() {

        return _version;
    }

    public boolean isCollection() {

        return BitUtil.isSet(_flags, IS_COLLECTION);
    }

    public boolean isLicence() {

        return BitUtil.isSet(_flags, IS_LICENCE);
    }

    public CiteableId cid() {

        return _cid;
    }

    public HierarchicalId rid() {

        return _rid;
    }

    public NamespaceRef namespace() {

        return _ns;
    }

    public long serverClockTime() {

        return _stime;
    }

    public String name() {

        return _name;
    }

    /**
     * An unnamed asset gets asset_, the id's string form, _v_ and the version, plus the content
     * extension. An id that prints as 42 at version 3 with pdf content gives asset_42_v_3.pdf. The
     * extension is added here whatever addExtension says.
     */
    public String name(boolean synthesizeIfNoName, boolean addExtension) {
        if (_name == null) {
            AssetContent ac = content();
            String name = "asset_" + _id + "_v_" + _version;
            if (ac != null && ac.fileExtension() != null) {
                name += "." + ac.fileExtension();
            }
            return name;
        } else {
            String name = _name;
            // A named asset gets the content extension only when addExtension is set and the
            // name's own extension differs: report with pdf content becomes report.pdf, while
            // report.pdf stays as it is.
            if (addExtension) {
                AssetContent ac = content();
                if (ac != null) {
                    String cext = ac.fileExtension();
                    if (cext != null) {
                        String ext = FileUtil.extension(_name);
                        if (!ObjectUtil.equals(cext, ext)) {
                            name += "." + cext;
                        }
                    }
                }
            }
            return name;
        }
    }

    public String description() {

        return _description;
    }

    public MimeTypeRef type() {

        return _type;
    }

    public AssetModelEntityRef model() {

        return _me;
    }

    public Date createTime() {

        return _ctime;
    }

    public Date modifyTime() {

        return _mtime;
    }

    public UserRef createdBy() {

        return _createdBy;
    }

    public UserRef modifiedBy() {

        return _modifiedBy;
    }

    public Element meta() {

        return _meta;
    }

    public GeoShape shape() {

        return _shape;
    }

    public boolean hasModel() {

        if (_me == null) {
            return false;
        }
        return true;
    }

    public boolean canModify() {

        return have(MODIFY);
    }

    public boolean hasContent() {

        // True only when a content element was read and its hadContent reports false.
        if (_content == null) {
            return false;
        }
        return !_content.hadContent();
    }

    public boolean hasDownloadableContent() {

        // Also requires the content status's state to report immediate download.
        if (hasContent()) {
            return _content.status().state().immediatelyDownloadable();
        }
        return false;
    }

    public boolean canAccessContent() {

        return have(ACCESS_CONTENT);
    }

    public boolean canModifyContent() {

        return have(MODIFY_CONTENT);
    }

    public AssetContent content() {

        return _content;
    }

    public List<Related> related() {

        return _related;
    }

    public Collection<AlternateIdValue> alternateIds() {
        return _alternateIds;
    }

    /**
     * Keeps the entries whose relationship type name equals type exactly.
     */
    public List<Related> related(final String type) {
        return Transform.filter(_related, new Predicate<Related>() {
            @Override
            public boolean eval(Related r) throws Throwable {
                if (r.type().name().equals(type)) {
                    return true;
                }
                return false;
            }
        });
    }

    public List<AssetRef> parents() {

        return _parents;
    }

    public List<AssetTag> tags() {

        return _tags;
    }

    public boolean hasLicence() {

        // Null and empty licence lists both count as no licence.
        if (_licences == null) {
            return false;
        }
        return !_licences.isEmpty();
    }

    public List<LicenceAssetRef> licences() {

        return _licences;
    }

    @Override
    public AccessToken accessToken(Permission p) {

        return _access.accessToken(p);
    }

    /**
     * AssetAccess only holds tokens for access, modify, destroy, access-content and
     * modify-content; any other permission, LICENCE included, makes the lookup throw
     * AssertionError.
     */
    @Override
    public boolean have(Permission p) {

        AccessToken t = accessToken(p);
        assert t != null : "Permission not supported: " + p;
        return t.haveAccess();
    }

    @Override
    public String resourceName() {

        return "Asset";
    }

    /**
     * Sends a destroy message for this asset; its outcome reaches l through an
     * ActionMessageResponse.
     */
    @Override
    public void destroy(ActionListener l) throws Throwable {

        new AssetDestroy(this).send(new ActionMessageResponse(l));
    }

    public List<MemberQuery> memberQueries() {

        return _queries;
    }

    public List<ServiceRef> services() {

        return _services;
    }

    /**
     * The licence permission is matched ignoring case here; every other name, and its case rules,
     * is left to Permission.byName. Null gives null.
     */
    public static Permission permissionByName(String name) {

        if (name == null) {
            return null;
        }
        if (name.equalsIgnoreCase(LICENCE.name())) {
            return LICENCE;
        }
        return Permission.byName(name);
    }

    /**
     * Sends an AssetTemplateMetaGet for this asset; the resulting definitions reach rh.
     */
    public void templateMetadata(ObjectMessageResponse<List<MetadataDefinition>> rh) throws Throwable {

        new AssetTemplateMetaGet(this).send(rh);
    }

    /**
     * Same as templateMetadata, with xml naming a second asset that the message also carries.
     */
    public void xmlTemplateMetadata(AssetRef xml, ObjectMessageResponse<List<MetadataDefinition>> rh)
            throws Throwable {

        new AssetXMLTemplateMetaGet(this, xml).send(rh);
    }
}
