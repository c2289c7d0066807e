/*
 * Message that asks the asset.doc.namespace.exists service whether a namespace exists; the reply's
 * exists value becomes the Boolean result.
 */
package arc.mf.model.asset.document.messages;

import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class CheckNamespaceExistance extends ObjectMessage<Boolean> {

	  private String _namespace = null;

	  public CheckNamespaceExistance(String name) {
	    _namespace = name;
	  }
	  
	  @Override
	  protected String idToString() {
	    return _namespace;
	  }

	  @Override
	  protected Boolean instantiate(XmlDoc.Element xe) throws Throwable {
	    // A missing exists value defaults to false, and the primitive is boxed into the Boolean.
	    Boolean exists = xe.booleanValue("exists",false);
	   
	    return exists;
	  }

	  @Override
	  protected void messageServiceArgs(XmlWriter w) throws Throwable {
	    
	    // No namespace argument is sent when the name is null.
	    if(_namespace != null) {
	      w.add("namespace", null, _namespace);
	    } 
	  }

	  @Override
	  protected String messageServiceName() {
	    return "asset.doc.namespace.exists";
	  }

	  @Override
	  protected String objectTypeName() {
	    return "MetadataNamespace";
	  }

}
