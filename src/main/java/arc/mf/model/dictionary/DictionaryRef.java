/*
 * Refers to a dictionary by its qualified name and loads the full Dictionary through the
 * dictionary.describe service. The name is the only argument, and the object is built from the
 * dictionary child of the reply. It also sends destroy and existence-check messages keyed by name.
 */
package arc.mf.model.dictionary;

import arc.mf.model.asset.document.messages.CheckDocumentExistance;
import arc.mf.model.dictionary.message.DestroyDictionary;
import arc.mf.object.ObjectMessageResponse;
import arc.mf.object.ObjectRef;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

public class DictionaryRef extends ObjectRef<Dictionary> {

	public static final String OBJECT_TYPE = "Dictionary";

	public DictionaryRef(String name){
		super();
		_name = name;
	}

	public DictionaryRef(Dictionary dict){
		super(dict);
		// Captures the qualified name, namespace included, at construction; later setName or
		// setNamespace calls on the dictionary do not change it.
		_name = dict.name();
	}

	public String name(){
		return _name;
	}

	@Override
	public String idToString(){
		return name();
	}

	@Override
	protected Dictionary instantiate(XmlDoc.Element xe) throws Throwable {
		return new Dictionary(xe.element("dictionary"));
	}

	@Override
	public String referentTypeName(){
		return OBJECT_TYPE;
	}

	@Override
	protected void resolveServiceArgs(XmlStringWriter w) throws Throwable{
		w.add("name",name());
	}

	@Override
	protected String resolveServiceName(){
		return "dictionary.describe";
	}

	public static void exists(String dict, ObjectMessageResponse<Boolean> rh) throws Throwable{
		new CheckDocumentExistance(dict).send(rh);
	}

	public void destroy(ObjectMessageResponse<DictionaryRef> rh) throws Throwable {
		new DestroyDictionary(this).send(rh);
	}


	@Override
	public String toString(){
		return name();
	}

	private String _name;
}
