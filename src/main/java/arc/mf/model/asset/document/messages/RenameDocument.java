/*
 * Message that renames a document type through asset.doc.type.rename, sending the current path as
 * old-type and the target path as new-type.
 */
package arc.mf.model.asset.document.messages;

import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class RenameDocument extends ObjectMessage<MetadataDocumentRef> {

    private MetadataDocumentRef _doc;
    private String _newPath;

    public RenameDocument(MetadataDocumentRef doc, String newPath) {
	_doc = doc;
	_newPath = newPath;
    }

    @Override
    protected String idToString() {
	// Identified by the old path, even though the result refers to the new one.
	return _doc.path();
    }

    /**
     * The returned reference is built from newPath.
     */
    @Override
    protected MetadataDocumentRef instantiate(XmlDoc.Element xe) throws Throwable {
	return new MetadataDocumentRef(_newPath);
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
	// The old path is written first, then the new one; renaming "a:x" to "a:y" writes old-type a:x
	// and new-type a:y.
	w.add("old-type", _doc.path());
	w.add("new-type", _newPath);
    }

    @Override
    protected String messageServiceName() {
	return "asset.doc.type.rename";
    }

    @Override
    protected String objectTypeName() {
	return "MetadataDocument";
    }
}
