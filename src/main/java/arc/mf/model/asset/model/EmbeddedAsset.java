/*
 * An embedded fragment that also keeps the document definition named at options/document.
 */
package arc.mf.model.asset.model;

import arc.xml.XmlDoc;

public class EmbeddedAsset extends EmbeddedFragment {

	private String _docDef;
	
	public EmbeddedAsset(XmlDoc.Element xe) throws Throwable {
		super(xe);
		_docDef = xe.value("options/document");
	}
	
	public String docDef(){
		return _docDef;
	}

}
