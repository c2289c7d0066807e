/*
 * Lists the versions of an asset. The id is sent to asset.versions with labels requested, over the
 * asset's route. Each asset/version element in the reply becomes an AssetVersion tied to the same
 * reference.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetVersion;
import arc.mf.object.ObjectMessage;
import arc.utils.Transform;
import arc.utils.Transformer;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

public class AssetVersionsGet extends ObjectMessage<List<AssetVersion>> {

    private AssetRef _a;

    public AssetVersionsGet(AssetRef a) {
        _a = a;
    }

    @Override
    protected String idToString() {
        return _a.idToString();
    }

    @Override
    protected List<AssetVersion> instantiate(XmlDoc.Element xe) throws Throwable {
        return Transform.transform(xe.elements("asset/version"),
                new Transformer<XmlDoc.Element, AssetVersion>() {

                    @Override
                    public AssetVersion transform(XmlDoc.Element ve) throws Throwable {

                        // The outer reference is passed in so that every version is linked to the
                        // asset it came from.
                        return new AssetVersion(_a, ve);
                    }
                });
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
        w.add("id", _a.id());
        // Asks for labels to be included with each version.
        w.add("labels", true);
    }

    @Override
    protected String messageServiceName() {
        return "asset.versions";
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
