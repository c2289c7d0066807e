/*
 * Describes one version of an asset. It holds a reference pinned to the version number, the
 * creation time, the creator and the labels on that version. A version can be destroyed by sending
 * a destroy-version message whose response is handled against the same reference.
 */
package arc.mf.model.asset;

import arc.mf.client.util.ActionListener;
import arc.mf.model.asset.label.AssetLabelTypeRef;
import arc.mf.model.asset.messages.AssetDestroyVersion;
import arc.mf.model.asset.messages.AssetUpdateResponse;
import arc.mf.model.authentication.UserRef;
import arc.mf.object.CanBeDestroyed;
import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.Date;
import java.util.List;

public class AssetVersion implements CanBeDestroyed {

    private AssetRef _a;
    private Date _ctime;
    private UserRef _createdBy;
    private List<AssetLabelTypeRef> _ls;
    
    /**
     * Wraps a reference with no version metadata, so createTime, createdBy and labels all return
     * null.
     */
    public AssetVersion(AssetRef a) {
        _a = a;
        _ctime = null;
        _createdBy = null;
        _ls = null;
    }

    public AssetVersion(AssetRef a, XmlDoc.Element xe) throws Throwable {

        // The @n attribute gives the version number, and a new reference is built on the given
        // asset's route and id. The passed reference's own version is not used, so asset() and
        // version() reflect this version element.
        int nb = xe.intValue("@n");
        _a = new AssetRef(a.serverRoute(), a.id(), nb);
        _ctime = xe.dateValue("ctime");
        _createdBy = UserRef.create(xe.element("creator"));
        // Each label element becomes an AssetLabelTypeRef, in document order.
        _ls = xe.elements("label", new Transformer<XmlDoc.Element,AssetLabelTypeRef>() {
            public AssetLabelTypeRef transform(XmlDoc.Element le) throws Throwable {
                return new AssetLabelTypeRef(le);
            }});
    }

    public AssetRef asset() {

        return _a;
    }

    public long id() {

        return _a.id();
    }

    public int version() {

        return _a.version();
    }

    public Date createTime() {

        return _ctime;
    }

    public UserRef createdBy() {

        return _createdBy;
    }

    public List<AssetLabelTypeRef> labels() {

        return _ls;
    }
    
    /**
     * The response handler is bound to this version's reference, so the listener is told about
     * destroying this version.
     */
    public void destroy(ActionListener l) throws Throwable {

        new AssetDestroyVersion(this).send(new AssetUpdateResponse(_a, l));

    }

}
