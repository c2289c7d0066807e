/*
 * Message that asks asset.doc.namespace.usage for a namespace's usage statistics and builds
 * NamespaceUsageStatistics from the reply element.
 */
package arc.mf.model.asset.document.messages;

import arc.mf.model.asset.document.MetadataNamespaceRef;
import arc.mf.model.asset.document.NamespaceUsageStatistics;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class GetNamespaceUsageStatistics extends
	ObjectMessage<NamespaceUsageStatistics> {

    private MetadataNamespaceRef _namespace = null;

    public GetNamespaceUsageStatistics(MetadataNamespaceRef ns) {
	_namespace = ns;
    }

    @Override
    protected String idToString() {
	return _namespace.idToString();
    }

    @Override
    protected NamespaceUsageStatistics instantiate(XmlDoc.Element xe) throws Throwable {
	// Parsing of the reply is left to the NamespaceUsageStatistics constructor.
	return new NamespaceUsageStatistics(xe);
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
	// Skips the namespace argument when no ref was given.
	if (_namespace != null) {
	    w.add("namespace", null, _namespace.name());
	}
    }

    @Override
    protected String messageServiceName() {
	return "asset.doc.namespace.usage";
    }

    @Override
    protected String objectTypeName() {
	return "MetadataNamespace";
    }
}
