/*
 * Asks the server to move an asset, given by its numeric id, into another namespace. The id and
 * the namespace path are sent to asset.move, and any reply becomes true.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class AssetMove extends ObjectMessage<Boolean> {

    private ServerRoute _route;
    private long _id;
    private NamespaceRef _to;

    /**
     * This constructor leaves the route null, and serverRoute hands that null to the base message
     * unchanged.
     */
    public AssetMove(long id, NamespaceRef to) {
	this(null, id, to);
    }

    public AssetMove(ServerRoute route, long id, NamespaceRef to) {
	_route = route;
	_id = id;
	_to = to;
    }

    @Override
    protected String idToString() {
	return String.valueOf(_id);
    }

    @Override
    protected Boolean instantiate(XmlDoc.Element xe) throws Throwable {
	return true;
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
	w.add("id", _id);
	// The target is sent as the path string taken from the namespace reference.
	w.add("namespace", _to.path());
    }

    @Override
    protected String messageServiceName() {
	return "asset.move";
    }

    @Override
    protected String objectTypeName() {
	return "Asset";
    }

    @Override
    protected ServerRoute serverRoute() {
	return _route;
    }

}
