/*
 * Renames an asset given by its numeric id by sending the id and the new name to asset.move. No
 * namespace is sent, and any reply counts as true.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class AssetRename extends ObjectMessage<Boolean> {

    private ServerRoute _route;
    private long _id;
    private String _name;

    /**
     * The route is left null, and serverRoute passes it through unchanged.
     */
    public AssetRename(long id, String name) {
	this(null, id, name);
    }

    public AssetRename(ServerRoute route, long id, String name) {
	_route = route;
	_id = id;
	_name = name;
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
	// Unlike AssetMove, a name argument is sent where AssetMove sends the namespace.
	w.add("id", _id);
	w.add("name", _name);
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
