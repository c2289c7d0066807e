/*
 * Message that updates a document type through asset.doc.type.update, with the MetadataDocument
 * writing its own update arguments.
 */
package arc.mf.model.asset.document.messages;

import arc.mf.model.asset.document.MetadataDocument;
import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class UpdateDocument extends ObjectMessage<MetadataDocumentRef> {

  private MetadataDocument _document = null;

  public UpdateDocument(MetadataDocument doc) {
    _document = doc;
  }

  @Override
  protected String idToString() {
    return _document.path();
  }

  @Override
  protected MetadataDocumentRef instantiate(XmlDoc.Element xe) throws Throwable {
    // The reply is not read; the result is a ref built from the document's path.
    return new MetadataDocumentRef(_document.path());
  }

  @Override
  protected void messageServiceArgs(XmlWriter w) throws Throwable {
    _document.updateServiceArgs(w);
  }

  @Override
  protected String messageServiceName() {
    return "asset.doc.type.update";
  }

  @Override
  protected String objectTypeName() {
    return "MetadataDocument";
  }

}
