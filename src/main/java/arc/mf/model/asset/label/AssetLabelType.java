/*
 * Reads a label type from an XML element, taking the name from the element's own value and
 * defaulting locked to false and maxcount to 1 when absent.
 */
package arc.mf.model.asset.label;

import arc.xml.XmlDoc;

public class AssetLabelType {

	private String _name;
	private String _description;
	private boolean _locked;
	private int _maxCount;

	public AssetLabelType(XmlDoc.Element le) throws Throwable {

		_name = le.value();
		_description = le.value("description");
		_locked = le.booleanValue("locked", false);
		_maxCount = le.intValue("maxcount", 1);
	}
	
	public String name(){
		return _name;
	}
	
	public String description(){
		return _description;
	}
	
	public boolean locked(){
		return _locked;
	}
	
	public int maxCount(){
		return _maxCount;
	}
}
