/*
 * Message that asks asset.doc.type.usage for the usage statistics of one document type and wraps
 * the reply in DocumentUsageStatistics.
 */
package arc.mf.model.asset.document.messages;

import arc.mf.model.asset.document.DocumentUsageStatistics;
import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class GetDocumentUsageStatistics extends
	ObjectMessage<DocumentUsageStatistics> {

    private MetadataDocumentRef _document = null;

    public GetDocumentUsageStatistics(MetadataDocumentRef doc) {
	_document = doc;
    }

    @Override
    protected String idToString() {
	return _document.idToString();
    }

    @Override
    protected DocumentUsageStatistics instantiate(XmlDoc.Element xe) throws Throwable {
	// The whole reply element is handed to the statistics constructor for parsing.
	return new DocumentUsageStatistics(xe);
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {

	// With a null ref, no type argument is written.
	if (_document != null) {
	    // Only a null namespace sends the bare name. Any other namespace is joined to the name
	    // with a colon, so "ns" and "doc" give "ns:doc".
	    String type = _document.namespace();
	    if (type == null) {
		type = _document.name();
	    } else {
		type = type + ":" + _document.name();
	    }
	    w.add("type", null, type);
	}
    }

    @Override
    protected String messageServiceName() {
	return "asset.doc.type.usage";
    }

    @Override
    protected String objectTypeName() {
	return "MetadataDocument";
    }
}
