/*
 * Message that calls asset.doc.type.tag.remove.all for one document type, sending its path as the
 * type argument.
 */
package arc.mf.model.asset.document.messages;

import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class RemoveAllTagsDocument extends
	ObjectMessage<MetadataDocumentRef> {

    private MetadataDocumentRef _doc;

    public RemoveAllTagsDocument(MetadataDocumentRef doc) {
	_doc = doc;
    }

    @Override
    protected String idToString() {
	return _doc.path();
    }

    @Override
    protected MetadataDocumentRef instantiate(XmlDoc.Element xe)
	    throws Throwable {
	// Nothing is read from the reply; a new ref is made from the same path.
	return new MetadataDocumentRef(_doc.path());
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
	w.add("type", _doc.path());
    }

    @Override
    protected String messageServiceName() {
	return "asset.doc.type.tag.remove.all";
    }

    @Override
    protected String objectTypeName() {
	return "MetadataDocument";
    }
}
