/*
 * Builds the arguments for the dictionary.entry.exists call and reads the reply's exists flag as
 * the result. The two-argument constructor leaves the definition unset, so only the term is
 * checked.
 */
package arc.mf.model.dictionary.message;

import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

/** 
 * Checks whether the <dictionary>:<term> identified entity exists. 
 * If a definition is provided, it'll also check to see if it's there.
 *
 */
public class CheckTermExistance extends ObjectMessage<Boolean> {

	private String _dictionary,_term,_defn;
	
	public CheckTermExistance(String dict, String term) {
		this(dict, term, null);
	}
	
	public CheckTermExistance(String dict, String term, String definition) {
		_dictionary = dict;
		_term = term;
		_defn = definition;
	}
	
	
	@Override
	protected String idToString() {
		return _dictionary + ":" + _term;
	}

	@Override
	protected Boolean instantiate(XmlDoc.Element xe) throws Throwable {
		// A reply that has no exists value is read as false rather than raising an error.
		Boolean exists = xe.booleanValue("exists", false);
		return exists;
	}

	@Override
	protected void messageServiceArgs(XmlWriter w) throws Throwable {
		w.add("dictionary",null,_dictionary);
		w.add("term",null,_term);
		// Both null and an empty string omit the definition argument, so a definition of "" checks
		// the term alone.
		if (_defn!=null && !_defn.isEmpty()) {
			w.add("definition", null, _defn);
		}
	}

	@Override
	protected String messageServiceName() {
		return "dictionary.entry.exists";
	}

	@Override
	protected String objectTypeName() {
		return "Term";
	}

}
