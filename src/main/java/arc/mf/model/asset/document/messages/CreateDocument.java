/*
 * Message that sends a MetadataDocument to asset.doc.type.create. The document writes its own
 * creation arguments, and the result is a ref to the same path.
 */
package arc.mf.model.asset.document.messages;

import arc.mf.model.asset.document.MetadataDocument;
import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class CreateDocument extends ObjectMessage<MetadataDocumentRef> {

    private MetadataDocument _doc;

    public CreateDocument(MetadataDocument doc) {
	_doc = doc;
    }

    @Override
    protected String idToString() {
	return _doc.path();
    }

    @Override
    protected MetadataDocumentRef instantiate(XmlDoc.Element xe) throws Throwable {
	// The reply content is not read; the returned ref is built from the document's path, so it
	// names what was requested.
	return new MetadataDocumentRef(_doc.path());
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
	_doc.createServiceArgs(w);
    }

    @Override
    protected String messageServiceName() {
	return "asset.doc.type.create";
    }

    @Override
    protected String objectTypeName() {
	return "MetadataDocument";
    }
}
