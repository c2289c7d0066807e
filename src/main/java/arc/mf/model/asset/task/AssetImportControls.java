/*
 * Holds the settings for an asset import: name, type, model and description, the parent asset, the
 * parent collection, the metadata and how strictly it is checked, compression, profile, geographic
 * shape, comment, relationship, variables and replacement behaviour. It is a plain holder with
 * getters and setters and does no checking of its own. Several numeric settings start at -1.
 */
package arc.mf.model.asset.task;

import arc.mf.dtype.CiteableId;
import arc.mf.model.asset.relationship.RelateToRequest;
import arc.mf.model.geo.GeoShape;
import arc.xml.XmlDoc;

import java.util.Map;

public class AssetImportControls {

    private String _name;
    private String _type;
    private String _description;
    private String _model;
    /**
     * -1 from the constructor until setParentId is called.
     */
    private long _pid;
    private CiteableId _pcid;
    private boolean _collection;
    private boolean _licence;
    /**
     * -1 from the constructor until setParentCollectionId is called.
     */
    private long _parentCollectionId;
    private boolean _createParentCollection;
    private String _parentCollectionName;
    private XmlDoc.Element _meta;
    /**
     * Only changed together with _meta through setMeta.
     */
    private boolean _replaceAllMeta;
    private boolean _allowIncompleteMeta;
    private boolean _allowInvalidMeta;
    /**
     * -1 from the constructor until setCompressionLevel is called.
     */
    private int _compressionLevel;
    private String _profile;
    private GeoShape _shape;
    private String _comment;
    private RelateToRequest _rt;
    private Map<String, String> _variables;
    /**
     * -1 means not set; numberServerRequestsSet tests only for that value, so 0 or any other
     * negative number counts as set.
     */
    private int _nbsr = -1;
    private boolean _importEmptyFolders;
    private boolean _neverReplace;

    /**
     * Fields not assigned here keep Java defaults: _licence, _createParentCollection,
     * _allowIncompleteMeta, _allowInvalidMeta and _neverReplace are false, _parentCollectionName
     * and _comment are null, and _nbsr keeps its -1 initializer.
     */
    public AssetImportControls() {
        _name = null;
        _type = null;
        _model = null;
        _pid = -1;
        _pcid = null;
        _description = null;
        _meta = null;
        _replaceAllMeta = false;
        _compressionLevel = -1;
        _profile = null;
        _shape = null;
        _variables = null;
        _rt = null;
        _collection = false;
        _parentCollectionId = -1;
        _importEmptyFolders = false;

    }

    public String name() {

        return _name;

    }

    public void setName(String name) {

        _name = name;

    }

    public String type() {

        return _type;

    }

    public void setType(String type) {

        _type = type;

    }

    public long parentId() {

        return _pid;

    }

    public void setParentId(long pid) {

        _pid = pid;

    }

    public CiteableId parentCid() {

        return _pcid;

    }

    /**
     * Independent of the numeric parent id; setting one leaves the other as it was.
     */
    public void setParentCid(CiteableId cid) {

        _pcid = cid;

    }

    public void setParentCollectionId(long id) {

        _parentCollectionId = id;

    }

    public long parentCollectionId() {

        return _parentCollectionId;

    }

    /**
     * Stored alongside the parent collection name and id; nothing here links the three or checks
     * them against each other.
     */
    public void setCreateParentCollection(boolean create) {

        _createParentCollection = create;

    }

    public boolean createParentCollection() {

        return _createParentCollection;

    }

    public String parentCollectionName() {

        return _parentCollectionName;

    }

    public void setParentCollectionName(String name) {

        _parentCollectionName = name;

    }

    public String model() {

        return _model;

    }

    public void setModel(String model) {

        _model = model;

    }

    public String description() {

        return _description;

    }

    public void setDescription(String description) {

        _description = description;

    }

    public boolean collection() {

        return _collection;

    }

    public void setCollection(boolean collection) {

        _collection = collection;

    }

    public boolean licence() {

        return _licence;

    }

    public void setLicence(boolean licence) {

        _licence = licence;

    }

    public XmlDoc.Element meta() {

        return _meta;

    }

    public boolean replaceAllMeta() {

        return _replaceAllMeta;

    }

    /**
     * Metadata and the replace-all flag are always set together; neither can be changed alone.
     */
    public void setMeta(XmlDoc.Element meta, boolean replaceAll) {

        _meta = meta;
        _replaceAllMeta = replaceAll;

    }

    public boolean allowIncompleteMeta() {
        return _allowIncompleteMeta;

    }

    public void setAllowIncompleteMeta(boolean allow) {
        _allowIncompleteMeta = allow;
    }

    public boolean allowInvalidMeta() {
        return _allowInvalidMeta;

    }

    public void setAllowInvalidMeta(boolean allow) {
        _allowInvalidMeta = allow;
    }

    public int compressionLevel() {

        return _compressionLevel;

    }

    public void setCompressionLevel(int level) {

        _compressionLevel = level;

    }

    public String profile() {

        return _profile;

    }

    public void setProfile(String profile) {

        _profile = profile;

    }

    public GeoShape shape() {

        return _shape;

    }

    public void setShape(GeoShape gs) {

        _shape = gs;

    }

    public String comment() {

        return _comment;

    }

    public void setComment(String comment) {

        _comment = comment;

    }

    public RelateToRequest relateTo() {

        return _rt;

    }

    public void setRelateTo(RelateToRequest rt) {

        _rt = rt;

    }

    /**
     * Returns the map passed to setVariables itself, or null if none was set.
     */
    public Map<String, String> variables() {

        return _variables;

    }

    public boolean numberServerRequestsSet() {
        // For example, after setNumberServerRequests(4) this returns true, and after
        // setNumberServerRequests(-1) it returns false again.
        if (_nbsr == -1) {
            return false;
        }
        return true;
    }

    public int numberServerRequests() {

        return _nbsr;

    }

    public void setNumberServerRequests(int nbsr) {

        _nbsr = nbsr;

    }

    public void setVariables(Map<String, String> variables) {

        _variables = variables;

    }

    public boolean importEmptyFolders() {

        return _importEmptyFolders;

    }

    public void setImportEmptyFolders(boolean importEmptyFolders) {

        _importEmptyFolders = importEmptyFolders;

    }

    public boolean neverReplace() {
        return _neverReplace;
    }

    public void setNeverReplace(boolean neverReplace) {
        _neverReplace = neverReplace;
    }
}
