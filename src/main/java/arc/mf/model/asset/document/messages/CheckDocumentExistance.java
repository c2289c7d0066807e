/*
 * Message that asks the asset.doc.type.exists service whether a document type exists and turns the
 * reply's exists value into a Boolean.
 */
package arc.mf.model.asset.document.messages;

import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class CheckDocumentExistance extends ObjectMessage<Boolean> {

	  private String _path;

	  public CheckDocumentExistance(String path){
		  _path = path;
	  }
	  
	  @Override
	  protected String idToString() {
	    return _path;
	  }

	  @Override
	  protected Boolean instantiate(XmlDoc.Element xe) throws Throwable {
	    // A reply without an exists value yields false.
	    boolean exists = xe.booleanValue("exists",false);
	   
	    return exists;
	  }

	  @Override
	  protected void messageServiceArgs(XmlWriter w) throws Throwable {
	    
	    // When the path is null, no type argument is written.
	    if(_path != null) {
	      w.add("type", null, _path);
	    } 
	  }

	  @Override
	  protected String messageServiceName() {
	    return "asset.doc.type.exists";
	  }

	  @Override
	  protected String objectTypeName() {
	    return "MetadataDocument";
	  }

}
