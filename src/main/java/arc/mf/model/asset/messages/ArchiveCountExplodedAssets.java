/*
 * Runs asset.query with a where clause naming the archive asset's id and a count action, then
 * parses the count from the reply's value element.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.model.asset.AssetRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

/**
 * Counts the number of assets whose content is stored in the given (exploded)
 * archive asset.
 */
public class ArchiveCountExplodedAssets extends ObjectMessage<Long> {

	private AssetRef _a;

	public ArchiveCountExplodedAssets(AssetRef a) {
		_a = a;
	}

	@Override
	protected String idToString() {
		return _a.idToString();
	}

	@Override
	protected Long instantiate(XmlDoc.Element xe) throws Throwable {
		// Reads the count as a long from the reply's value element.
		return xe.longValue("value");
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) throws Throwable {
		// For an archive with id 42 this sends "content store is archive 42".
		w.add("where", "content store is archive " + _a.id());
		w.add("action", "count");
	}

	@Override
	protected String messageServiceName() {
		return "asset.query";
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
