/*
 * Calls dictionary.destroy with the dictionary's name and hands back the same reference it was
 * given.
 */
package arc.mf.model.dictionary.message;

import arc.mf.model.dictionary.DictionaryRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class DestroyDictionary extends ObjectMessage<DictionaryRef> {

	private DictionaryRef _dict;
	
	public DestroyDictionary(DictionaryRef dict) {
		_dict = dict;
	}
	
	
	@Override
	protected String idToString() {
		return _dict.name();
	}

	@Override
	protected DictionaryRef instantiate(XmlDoc.Element xe) throws Throwable {
		return _dict;
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) throws Throwable {
		// The argument is called name here, while the entry messages call it dictionary.
		w.add("name", _dict.name());
	}

	@Override
	protected String messageServiceName() {
		return "dictionary.destroy";
	}

	@Override
	protected String objectTypeName() {
		return "Dictionary";
	}
	
}
