/*
 * Refers to a dictionary entry by its dictionary and term text, and loads the full Term through
 * dictionary.entry.describe. Both values are sent as arguments, and the Term is built from the
 * entry child of the reply with this reference's dictionary. It also sends entry removal and
 * existence checks.
 */
package arc.mf.model.dictionary;

import arc.gui.object.action.ActionMessageResponse;
import arc.mf.model.dictionary.message.CheckTermExistance;
import arc.mf.model.dictionary.message.RemoveEntry;
import arc.mf.object.ObjectMessageResponse;
import arc.mf.object.ObjectRef;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

public class TermRef extends ObjectRef<Term> {
	
	public final static String OBJECT_TYPE = "Term";
	
	public TermRef(DictionaryRef dict,String name){
		// Unlike the Term constructor, passes nothing to the ObjectRef superclass.
		_dict = dict;
		_term = name;
	}
	
	public TermRef(Term term){
		super(term);
		_dict = term.dictionary();
		_term = term.term();
	}
	
	public String term(){
		return _term;
	}
	
	public String fqn() {
	    // Same format as Term.fqn: dictionary name, colon, term text, e.g. "colours:red".
	    return _dict + ":" + term();
	}
	
	public DictionaryRef dictionary(){
		return _dict;
	}
	
	@Override
	public String idToString() {
		return _term;
	}

	@Override
	protected Term instantiate(XmlDoc.Element xe) throws Throwable {
		return new Term(_dict,xe.element("entry"));
	}

	@Override
	public String referentTypeName() {
		return OBJECT_TYPE;
	}

	@Override
	protected void resolveServiceArgs(XmlStringWriter w) throws Throwable {
		w.add("dictionary",_dict);
		w.add("term",term());
	}

	@Override
	protected String resolveServiceName() {
		return "dictionary.entry.describe";
	}
	
	public void destroy(ActionMessageResponse<TermRef> rh) throws Throwable {
		new RemoveEntry(this).send(rh);
	}
	
	public static void exists(String dict, String term, ObjectMessageResponse<Boolean> rh) throws Throwable{
		new CheckTermExistance(dict,term).send(rh);
	}

	/**
	 * Adds a definition text to the check, alongside dictionary and term.
	 */
	public static void exists(String dict, String term, String defn, ObjectMessageResponse<Boolean> rh ) throws Throwable {
		new CheckTermExistance(dict, term, defn).send(rh);
	}
	
	//
	// state
	//
	private DictionaryRef _dict;
	private String _term;

}
