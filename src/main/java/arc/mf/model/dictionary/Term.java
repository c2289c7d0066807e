/*
 * Models one dictionary entry: its term text, part of speech, related terms, definitions and
 * language variants, plus the DictionaryRef of its dictionary. It is either parsed from a
 * dictionary.entry.describe entry element, or built from text and filled with addDefinition,
 * setDefinitions and addVariant before create sends an AddEntry message. Each Definition and
 * Variant it makes holds a new TermRef to this term. destroy deletes through a TermRef built from
 * this object.
 */
package arc.mf.model.dictionary;

import arc.gui.object.action.ActionMessageResponse;
import arc.mf.access.AccessControlledResource;
import arc.mf.access.AccessToken;
import arc.mf.access.Permission;
import arc.mf.client.util.ActionListener;
import arc.mf.model.dictionary.message.AddEntry;
import arc.mf.object.CanBeDestroyed;
import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * <p>
 * Maps onto a resource type. Warning: XML processing happens here not in the collection.
 * </p>
 */
public class Term implements AccessControlledResource,CanBeDestroyed {

	public final static String RESOURCE_TYPE = "dictionary term";

	public Term(DictionaryRef dict,String term){
		_dict = dict;
		// -1 marks an entry not yet read from the server; related terms, definitions and variants
		// start null until added.
		_id = -1;
		_term = term;
		_pos = PartOfSpeech.UNKNOWN;
		_related = null;
		_definitions = null;
	}

	/**
	 * <p>
	 * Encapsulate Xml describing a term from the dictionary.entry.describe service.
	 * </p>
	 * <pre>
	 * &lt;entry id=".."&gt;
	 *   &lt;term&gt;..&lt;/term&gt;
	 *   &lt;pos&gt;..&lt;/pos&gt;
	 *   &lt;related type=".." /&gt; ..
	 *   &lt;definition id=".." &gt;..&lt;/definition&gt; ...
	 *   &lt;variant lang=".." &gt;..&lt;/variant&gt; ...
	 * &lt;/entry&gt;
	 * </pre>
	 * 
	 * @param xe The Xml describing the term. 
	 * @throws Throwable
	 */
	protected Term(DictionaryRef dict,XmlDoc.Element xe) throws Throwable{

		// _dict and _term must be set before the definition and variant loops, because new
		// TermRef(this) reads both from this term.
		_dict = dict;
		_id = xe.longValue("@id");
		_term = xe.value("term");
		_pos = PartOfSpeech.partOfSpeech(xe.value("pos"));
		List<XmlDoc.Element> res = xe.elements("related");
		// A null element list leaves _related null rather than empty, so callers of related() must
		// allow for null.
		if(res==null){
			_related = null;
		} else {
			_related = new Vector<Related>(res.size());
			for(XmlDoc.Element re:res){
				_related.add(new Related(re));
			}
		}
		List<XmlDoc.Element> des = xe.elements("definition");
		if(des == null){
			_definitions = null;
		} else {
			_definitions = new Vector<Definition>(des.size());
			for(XmlDoc.Element de:des){
				_definitions.add(new Definition(new TermRef(this),de));
			}
		}
		// A variant's text is the element value and its language the lang attribute.
		_variants = xe.elements("variant",new Transformer<XmlDoc.Element,Variant>() {
			@Override
			public Variant transform(XmlDoc.Element ve) throws Throwable {
				return new Variant(new TermRef(Term.this), ve.value("@lang"), ve.value());
			}
		});
	}

	// getters
	//
	
	public DictionaryRef dictionary(){
		return _dict;
	}
	
	public long id(){
		return _id;
	}

	public String term(){
		return _term;
	}
	
	public PartOfSpeech pos(){
		return _pos;
	}
	
	public List<Related> related(){
		return _related;
	}

	public List<Definition> definitions(){
		return _definitions;
	}
	
	public List<Variant> variants() {
	    return _variants;
	}
	
	public void setVariants(List<Variant> variants) {
	    _variants = variants;
	}
	
	public void setDefinitions(List<String> defns) {
		// Reuses the existing list, possibly the Vector read from XML, after clearing it; every
		// new definition gets id -1 from the text-only Definition constructor.
		if(_definitions == null){
			_definitions = new ArrayList<Definition>(defns.size());
		} else {
			_definitions.clear();
		}
		for(String d:defns){
			addDefinition(d);
		}
	}
	
	public void addDefinition(String defn){
		if(_definitions == null){
			_definitions = new ArrayList<Definition>(1);
		}
		_definitions.add(new Definition(new TermRef(this), defn));
	}
	
	public void addVariant(Variant variant) {
	    // Created on first use, since variants stay null until parsed or added.
	    if (_variants == null) {
	        _variants = new ArrayList<Variant>(1);
	    }
	    _variants.add(variant);
	}
	
	public void create(ActionMessageResponse<TermRef> rh) throws Throwable {
		new AddEntry(this).send(rh);
	}
	
	public String fqn(){
	    // Relies on DictionaryRef.toString returning the dictionary name: term "red" in dictionary
	    // "colours" gives "colours:red".
	    return _dict + ":" + _term;
	}

    @Override
	public void destroy(ActionListener l) throws Throwable {
		TermRef termRef = new TermRef(this);
		termRef.destroy(new ActionMessageResponse<TermRef>(l));
	}
	
	/**
	 * AccessControlledResource implementation.
	 */
	@Override
	public String resourceName() {
		return "dictionary term " + term();
	}
    
	@Override
	public AccessToken accessToken(Permission p) {
		if (p == null) {
			return null;
		}
		return null;
	}
	
	@Override
	public boolean have(Permission p) {
		AccessToken t = accessToken(p);
		assert t != null: "Permission not supported: " + p ;
		return t.haveAccess();
	}

	//
	// state
	//
	private DictionaryRef _dict;
	private long _id;
	private String _term;
	private PartOfSpeech _pos;
	private List<Related> _related;
	private List<Definition> _definitions;
	private List<Variant> _variants;
}
