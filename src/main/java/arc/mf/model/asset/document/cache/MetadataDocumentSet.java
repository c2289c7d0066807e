/*
 * Collects a list of metadata document types into a map keyed by qualified name and answers XML
 * definition lookups from that map. resolve() asks MetadataDocumentCache for each type and counts
 * down outstanding replies; the set handler is called when the count reaches zero. Only after that
 * point is the map complete for document() and definition(). Types that resolve to null are left
 * out of the map.
 */
package arc.mf.model.asset.document.cache;

import arc.mf.client.xml.XmlNodePath;
import arc.mf.model.asset.document.MetadataDocument;
import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.object.ObjectResolveHandler;
import arc.mf.xml.defn.Node;
import arc.mf.xml.defn.XmlDefnHandler;
import arc.mf.xml.defn.XmlDefnResolver;
import arc.xml.XmlDoc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetadataDocumentSet implements XmlDefnResolver {

    private List<MetadataDocumentRef> _types;
    /**
     * Number of type lookups still outstanding during resolve().
     */
    private int _nb;
    private Map<String, MetadataDocument> _ds;

    public MetadataDocumentSet(List<MetadataDocumentRef> types) {
	_types = types;
	_ds = new HashMap<String, MetadataDocument>();
    }

    public void resolve(final MetadataDocumentSetHandler dh) throws Throwable {
	// The counter is set before any request goes out, so replies that arrive during the loop count
	// down from the full total; with two types, the handler fires on the second reply.
	_nb = _types.size();
	// An empty list completes at once without contacting the cache.
	if (_nb == 0) {
	    dh.resolved(this);
	    return;
	}
	for (MetadataDocumentRef t : _types) {
	    MetadataDocumentCache.document(t.qualifiedName(),
		    new ObjectResolveHandler<MetadataDocument>() {
			@Override
			public void resolved(MetadataDocument md)
				throws Throwable {
			    if (md != null) {
				_ds.put(md.qualifiedName(), md);
			    }
			    // Null results also count down, so the handler still fires when some types are
			    // missing.
			    if ((--_nb) == 0) {
				dh.resolved(MetadataDocumentSet.this);
			    }
			}
		    });
	}
    }

    public MetadataDocument document(String qname) {

	return _ds.get(qname);
    }

    @Override
    public void definition(XmlNodePath p, XmlDefnHandler dh) {

	// The first path node is the document root. Its qualified name selects the document, and the
	// rest of the path, from index 1 on, is looked up inside that document's definition.
	XmlDoc.Element de = (XmlDoc.Element) p.node(0);
	MetadataDocument md = _ds.get(de.qname());
	if (md == null) {
	    // A root that is not in the set yields a null definition instead of an error.
	    dh.resolved(p, null);
	    return;
	}
	Node dn = md.definition().find(p.subpath(1));
	dh.resolved(p, dn);
    }
}
