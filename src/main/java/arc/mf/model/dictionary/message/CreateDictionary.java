/*
 * Asks the dictionary.create service to create a dictionary, letting the dictionary object write
 * its own creation arguments. Returns a reference keyed by the dictionary's name.
 */
package arc.mf.model.dictionary.message;

import arc.mf.model.dictionary.Dictionary;
import arc.mf.model.dictionary.DictionaryRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class CreateDictionary extends ObjectMessage<DictionaryRef> {

	private Dictionary _dict;
	
	public CreateDictionary(Dictionary dict) {
		_dict = dict;
	}
	
	
	
	@Override
	protected String idToString() {
		return _dict.name();
	}

	@Override
	protected DictionaryRef instantiate(XmlDoc.Element xe) throws Throwable {
		// The reply element is not consulted; the reference carries only the local name.
		return new DictionaryRef(_dict.name());
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) throws Throwable {
		_dict.createServiceArgs(w);
	}

	@Override
	protected String messageServiceName() {
		return "dictionary.create";
	}

	@Override
	protected String objectTypeName() {
		return "Dictionary";
	}

}
