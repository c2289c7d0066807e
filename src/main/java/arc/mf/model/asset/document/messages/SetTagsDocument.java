/*
 * Message that sets the tags of a document type through asset.doc.type.tag.set and returns a ref
 * for the same path.
 */
package arc.mf.model.asset.document.messages;

import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

public class SetTagsDocument extends ObjectMessage<MetadataDocumentRef> {

    private MetadataDocumentRef _doc;
    private List<String> _tags;

    public SetTagsDocument(MetadataDocumentRef doc, List<String> tags) {
	_doc = doc;
	_tags = tags;
    }

    @Override
    protected String idToString() {
	return _doc.path();
    }

    @Override
    protected MetadataDocumentRef instantiate(XmlDoc.Element xe) throws Throwable {
	return new MetadataDocumentRef(_doc.path());
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
	w.add("type", _doc.path());
	// A null list sends only the type. Null and blank tags are dropped, so the list "a", " ", null
	// writes one tag, a. Kept tags are written untrimmed, because trim only decides whether a tag
	// is skipped.
	if (_tags != null) {
	    for (String t : _tags) {
		if (t != null && t.trim().length() > 0) {
		    w.add("tag", t);
		}
	    }
	}
    }

    @Override
    protected String messageServiceName() {
	return "asset.doc.type.tag.set";
    }

    @Override
    protected String objectTypeName() {
	return "MetadataDocument";
    }
}
