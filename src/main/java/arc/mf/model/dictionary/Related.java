package arc.mf.model.dictionary;

import arc.xml.XmlDoc;

public class Related {
	
	// protected at the moment - use Term to expose
	protected Related(XmlDoc.Element xe) throws Throwable{
		_to = xe.value();
		// A missing or unrecognised type attribute gives a null relationship.
		_r = Relationship.relationship(xe.value("@type"));
	}
	
	public String to(){
		return _to;
	}
	
	public Relationship relationship(){
		return _r;
	}
	
	//
	// state
	//
	private String _to;
	private Relationship _r;
}
