package arc.mf.dtype;

import arc.mf.expr.Operator;
import arc.mf.expr.StandardOperators;
import arc.utils.ListUtil;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

/**
 * A data type that represents keywords. Use only if different
 * behaviour is required over a 'string' type. At the moment, we
 * just have a dictionary key.
 */
public class KeywordType extends DataType {
	/**
	 * Name written as the restriction base. saveRestrictions below uses the literal "keyword",
	 * which must stay equal to this.
	 */
	public static final String TYPE_NAME = "keyword";
    
    /**
     * Default instance.
     */
    public static final KeywordType DEFAULT = new KeywordType();
    
    /**
     * One shared list returned by every instance. Keywords are only compared for equality, never
     * ordered.
     */
    public static final List<Operator> OPERATORS = ListUtil.list(StandardOperators.EQUALS, StandardOperators.NOT_EQUALS);
    
    /**
     * Null means no dictionary. usesDictionary, summaryHelpText and saveRestrictions all test
     * this.
     */
    private String _dict = null;
    
    /**
     * Constructor. No dictionary is set.
     */
    public KeywordType() {
    	super(TYPE_NAME);
        _dict = null;
    }
	
    
    /**
     * Build the type from XML parsing the restrictions.
     * @param xe
     * @throws Throwable
     */
    public KeywordType(XmlDoc.Element xe) throws Throwable {
    	super(TYPE_NAME);
        // Reads back the 'dictionary' element that saveRestrictions writes.
        _dict = xe.value(xpath(name(),"dictionary"));
    }
    
    
    /*
     * Forces use of the defined dictionary, otherwise the default
     * will be used.
     */
    public boolean usesDictionary() {
        if ( _dict==null ) {
            return false;
        }
        return true;
    }
    
    /**
     * Get the dictionary id.
     * @return
     */
    public String dictionary() {
        return _dict;
    }
    
    /**
     * Sets the dictionary associated with this keyword.
     * @param dict
     */
    public void setDictionary(String dict) {
        _dict = dict;
        markModified();
    }
    
    /**
     * Returns any helpful information.
     * @return
     */
    public String summaryHelpText() {		
        String help = "";
        if ( _dict!=null ) {
            help += "Dictionary: "+_dict;
        }
        // Returns null rather than an empty string when there is nothing to show.
        if ( help.length()>0 ) {
            return help;
        }
        return null;
    }
    
    /**
     * Check for a valid value.
     */
    @Override
    public void validate(Object value, ValidationHandler vh) throws Throwable {
        // No format for a keyword apart from perhaps requiring an existing dictionary.
        vh.valid(value);
    }
    
    /**
     * Save any type specific restrictions. All data types that implement
     * this must throw an exception if any value or range is illegal.
     */
    public void saveRestrictions(XmlWriter w) throws Throwable {
        // With no dictionary nothing is written, so the default keyword type saves no restriction
        // element.
        if ( _dict==null ) {
            return;
        }
        w.push("restriction", new String[] { "base", "keyword" });
        if ( _dict!=null ) {
            w.add("dictionary", _dict);
        }
        w.pop();
    }


	@Override
	public List<Operator> operators() {
		return OPERATORS;
	}
}
