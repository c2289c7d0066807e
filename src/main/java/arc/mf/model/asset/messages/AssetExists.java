/*
 * Asks asset.exists whether an asset exists at the given path and returns the reply's exists flag.
 */
package arc.mf.model.asset.messages;

import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class AssetExists extends ObjectMessage<Boolean> {

	private String _path;

	public AssetExists(String path) {
		_path = path;
	}

	@Override
	protected String idToString() {
		return _path;
	}

	@Override
	protected Boolean instantiate(XmlDoc.Element xe) throws Throwable {
		return xe.booleanValue("exists");
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) throws Throwable {
		// The path becomes an id of the form "path=...", for example "/a/b" gives "path=/a/b".
		w.add("id", "path=" + _path);
	}

	@Override
	protected String messageServiceName() {
		return "asset.exists";
	}

	@Override
	protected String objectTypeName() {
		return "Asset";
	}

}
