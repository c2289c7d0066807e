/*
 * Builds one MetadataDocumentRef for each "type" value of a reply element, keeping the reply's
 * order.
 */
package arc.mf.model.asset.document;

import arc.xml.XmlDoc;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class MetadataDocumentSet {

    private List<MetadataDocumentRef> _docs;

    public MetadataDocumentSet(XmlDoc.Element xe) throws Throwable {

        Collection<String> types = xe.values("type");
        // When values returns null, documents() also returns null rather than an empty list, so
        // callers must check for it.
        if (types == null) {
            _docs = null;
        } else {
            _docs = new Vector<MetadataDocumentRef>(types.size());
            for (String t : types) {
                _docs.add(new MetadataDocumentRef(t));
            }
        }
    }

    public List<MetadataDocumentRef> documents() {

        return _docs;
    }
}
