/*
 * Adds a dictionary-term tag, with an optional description, to an asset over the asset's route;
 * any reply counts as true.
 */
package arc.mf.model.asset.messages;

import arc.mf.client.ServerRoute;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.dictionary.TermRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class AssetTagAdd extends ObjectMessage<Boolean> {

	private AssetRef _a;
	private TermRef _t;
	private String _desc;

	public AssetTagAdd(AssetRef a, TermRef t, String description) {
		_a = a;
		_t = t;
		_desc = description;
	}

	@Override
	protected String idToString() {

		return _a.idToString();
	}

	@Override
	protected Boolean instantiate(XmlDoc.Element xe) throws Throwable {

		return true;
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) throws Throwable {

		w.add("id", _a.id());
		// The name and the description are nested inside a tag element, which the pop below
		// closes, so the push and pop must stay paired.
		w.push("tag");
		// The term's dictionary name becomes an attribute, so term x from dictionary d gives a
		// name element with dictionary="d" and value x.
		w.add("name", new String[] { "dictionary", _t.dictionary().name() },
				_t.term());
		// A null description is left out of the tag.
		if(_desc!=null){
			w.add("description", _desc);
		}
		w.pop();

	}

	@Override
	protected String messageServiceName() {

		return "asset.tag.add";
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
