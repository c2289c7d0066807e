/*
 * Message that destroys a document type through asset.doc.type.destroy and returns the same ref it
 * was given. The type argument is the ref's qualified name.
 */
package arc.mf.model.asset.document.messages;

import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class DestroyDocument extends ObjectMessage<MetadataDocumentRef> {

  private MetadataDocumentRef _document = null;

  public DestroyDocument(MetadataDocumentRef doc) {
    _document = doc;
  }

  @Override
  protected String idToString() {
    return _document.name();
  }

  @Override
  protected MetadataDocumentRef instantiate(XmlDoc.Element xe) throws Throwable {
    // Returns the input ref itself; nothing is read from the reply.
    return _document;
  }

  @Override
  protected void messageServiceArgs(XmlWriter w) throws Throwable {
    // Builds the qualified type: a null or ":" namespace sends the bare name, while namespace "ns"
    // and name "doc" become "ns:doc".
    String type = _document.namespace();
    if (type == null || type.equals(":")) {
      type = _document.name();
    } else {
      type = type + ":" + _document.name();
    }
    w.add("type", null, type);
  }

  @Override
  protected String messageServiceName() {
    return "asset.doc.type.destroy";
  }

  @Override
  protected String objectTypeName() {
    return "MetadataDocument";
  }

}
