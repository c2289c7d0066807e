/*
 * Extends an asset reference with the licence name, whether the licence is active, and whether the
 * caller can administer it, all fixed at construction. It overrides instantiate so the referent is
 * built as a LicenceAsset, which lets future() and referent() narrow their return types by casting
 * the base class results. The three constructors differ only in whether a version and a server
 * route are supplied to the base reference.
 */
package arc.mf.model.licence;

import arc.mf.client.ServerRoute;
import arc.mf.client.future.Future;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.xml.XmlDoc;

public class LicenceAssetRef extends AssetRef {

    private String _name;
    private boolean _active;
    private boolean _canAdmin;
    
    public LicenceAssetRef(long id, String name, boolean active, boolean canAdmin) {
        super(id);
        _name = name;
        _active = active;
        _canAdmin = canAdmin;
    }
    
    public LicenceAssetRef(long id, int version, String name, boolean active, boolean canAdmin) {
        super(id, version);
        _name = name;
        _active = active;
        _canAdmin = canAdmin;
    }
    
    public LicenceAssetRef(ServerRoute route, long id, int version, String name, boolean active, boolean canAdmin) {
        super(route, id, version);
        _name = name;
        _active = active;
        _canAdmin = canAdmin;
    }
    
    public String licenceName() {
        return _name;
    }
    
    public boolean licenceActive() {
        return _active;
    }
    
    public boolean canAdminister() {
        return _canAdmin;
    }
    
    /**
     * The unchecked cast depends on instantiate always producing a LicenceAsset.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Future<LicenceAsset> future() {
        return (Future<LicenceAsset>) super.future();
    }
    
    @Override
    public LicenceAsset referent() {
        return (LicenceAsset)super.referent();
    }
    
    @Override
    protected Asset instantiate(XmlDoc.Element xe) throws Throwable {
        // The server reply wraps the asset description in an asset element, which LicenceAsset
        // expects as its root.
        return new LicenceAsset(xe.element("asset"));
    }

}
