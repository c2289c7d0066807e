/*
 * Models a dictionary's settings: its name with an optional namespace, description, case
 * sensitivity, size and variant languages. It is filled either from a dictionary XML element, such
 * as the reply DictionaryRef reads, or by hand through the constructors and setters.
 * createServiceArgs writes these fields as service arguments, and create sends a CreateDictionary
 * message for this object. The namespace is kept apart from the name and rejoined with a colon by
 * name().
 */
package arc.mf.model.dictionary;

import arc.gui.object.action.ActionMessageResponse;
import arc.mf.access.AccessControlledResource;
import arc.mf.access.AccessToken;
import arc.mf.access.Permission;
import arc.mf.client.util.ActionListener;
import arc.mf.model.dictionary.message.CreateDictionary;
import arc.mf.object.CanBeDestroyed;
import arc.mf.object.ObjectMessageResponse;
import arc.utils.ListUtil;
import arc.utils.Transformer;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

public class Dictionary implements AccessControlledResource,CanBeDestroyed {

	public static final String RESOURCE_TYPE = "dictionary";

	public Dictionary(String name,String description,boolean caseSensitive){
		_name = name;
		_description = description;
		_caseSensitive = caseSensitive;
	}

	public Dictionary(String name){
		// Defaults to no description and case-insensitive matching.
		this(name,null,false);
	}


	/**
	 * Encapsulate the Xml describing a dictionary.
	 * 
	 * 	<dictionary>
	 *		<name>..</name>
	 *		<description>..</description>
	 *		<case-sensitive>..</case-sensitive>
	 *		<size>..</size>
	 *	</dictionary>
	 * 
	 * @param xe The Xml describing the dictionary. 
	 * @throws Throwable
	 */
	public Dictionary(XmlDoc.Element xe) throws Throwable{
		_name = xe.value("name");
		if (_name != null) {
		    // Splits on the first colon only: "ns:colours" gives namespace "ns" and name
		    // "colours", while "a:b:c" gives "a" and "b:c"; a name without a colon leaves
		    // _namespace null.
		    int idx = _name.indexOf(":");
            if (idx != -1) {
                _namespace = _name.substring(0,idx);
                _name = _name.substring(idx + 1, _name.length());
            }
		}
		_description	= xe.value("description");
		// A missing case-sensitive element counts as false.
		_caseSensitive	= xe.booleanValue("case-sensitive",false);
		_size			= xe.longValue("size");
		// Each variant element becomes a VariantDefinition built from its lang and description
		// children.
		_variants		= xe.elements("variant",new Transformer<XmlDoc.Element,VariantDefinition>(){

			@Override
			public VariantDefinition transform(XmlDoc.Element ve) throws Throwable {
				return new VariantDefinition(ve.value("lang"),ve.value("description"));
			}
			
		});
	}


	// getters
	//
	public String name(){
	    // Rejoins the split parts, so a dictionary read as "ns:colours" reports "ns:colours"
	    // again.
	    if(_namespace != null) {
	        return _namespace + ":" + _name;
	    }
		return _name;
	}

	public void setName(String name) {
	    // Replaces only the unqualified part; any namespace already set is still prefixed by
	    // name().
	    _name = name;
	}

	public String description(){
		return _description;
	}

	public void setDescription(String desc) {
	    _description = desc;
	}
	
	public boolean caseSensitive(){
		return _caseSensitive;
	}

	public void setCaseSensitive(boolean val) {
	    _caseSensitive = val;
	}
	
	public long size(){
		return _size;
	}

	public boolean supportsVariants() {
		// Support depends only on whether the variant list is empty as judged by ListUtil.isEmpty.
		if(ListUtil.isEmpty(_variants)){
			return false;
		} else {
			return true;
		}
	}

	public List<VariantDefinition> variants(){
		return _variants;
	}
	
	public void setVariants(List<VariantDefinition> variants) {
		_variants = variants;
	}

	public void create(ObjectMessageResponse<DictionaryRef> rh) throws Throwable {
		new CreateDictionary(this).send(rh);
	}
	
	public void update(ObjectMessageResponse<DictionaryRef> rh) {
	}
	
	/**
	 * Write the Xml to complete a service
	 *
	 * @param w The writer to which the Xml will be written
	 * @throws Throwable
	 */
	public void createServiceArgs(XmlWriter w) throws Throwable {
		// Uses the qualified name so the namespace reaches the service too; description is written
		// only when set, case-sensitive always.
		w.add("name",name());
		if(_description != null){
			w.add("description",_description);
		}
		w.add("case-sensitive", _caseSensitive);
		if(_variants != null){
			// Each variant becomes its own variant element holding lang and description.
			for(VariantDefinition v:_variants){
				w.push("variant");
				w.add("lang",v.language());
				w.add("description",v.description());
				w.pop();
			}
		}
	}


	/**
	 * AccessControlledResource implementation.
	 */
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

	@Override
	public String resourceName() {
		return "dictionary " + name();
	}

	//
	// state
	//

	private String _name;
    private String _namespace;
	private String _description;
	private boolean _caseSensitive;
	/**
	 * Set only from XML; dictionaries built with the constructors keep the default 0.
	 */
	private long _size;
	private List<VariantDefinition> _variants;

    public void setNamespace(String namespace) {
        _namespace = namespace;
    }

    @Override
	public void destroy(ActionListener l) throws Throwable {
		// Wraps this object in a reference so deletion takes the same DestroyDictionary path as
		// DictionaryRef.destroy, with the listener adapted to a response handler.
		DictionaryRef dictRef = new DictionaryRef(this);
		dictRef.destroy(new ActionMessageResponse<DictionaryRef>(l));
	}

}
