/*
 * Message that reads the tags of a document type through asset.doc.type.tag.describe, sending the
 * ref's path as the type, and returns the tags as strings.
 */
package arc.mf.model.asset.document.messages;

import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.Collection;

public class GetTagsDocument extends ObjectMessage<Collection<String>> {

    private MetadataDocumentRef _doc;

    public GetTagsDocument(MetadataDocumentRef doc) {
	_doc = doc;
    }

    @Override
    protected String idToString() {
	return _doc.path();
    }

    @Override
    protected Collection<String> instantiate(XmlDoc.Element xe) throws Throwable {
	// A null reply gives null rather than an empty collection; otherwise the values of the tag
	// children are returned.
	if (xe == null) {
	    return null;
	}
	return xe.values("tag");
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
	w.add("type", _doc.path());
    }

    @Override
    protected String messageServiceName() {
	return "asset.doc.type.tag.describe";
    }

    @Override
    protected String objectTypeName() {
	return "MetadataDocument";
    }
}
