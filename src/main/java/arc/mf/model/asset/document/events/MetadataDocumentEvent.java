/*
 * Metadata event whose type is fixed to the metadata-document name. It is built either from
 * explicit action, context, type and parameter values or by parsing an XML event element.
 */
package arc.mf.model.asset.document.events;

import arc.xml.XmlDoc;

public class MetadataDocumentEvent extends MetadataEvent {

    public MetadataDocumentEvent(Action action, ActionContext context,
	    String docType, String parameter) {

	super(MetadataEvent.METADATA_DOCUMENT_EVENT_NAME, action, context,
		docType, parameter);

    }

    public MetadataDocumentEvent(XmlDoc.Element event) throws Throwable {
	super(MetadataEvent.METADATA_DOCUMENT_EVENT_NAME, event);
    }

}
