/*
 * Holds the metadata documents of an access control list, each a MetadataDocument that carries its
 * own ACL. The list is built from XML elements or grown through add. Before appending, add removes
 * every entry equal to the new one, so the new entry replaces them at the end. Lookups match
 * namespace and type without regard to case.
 */
package arc.mf.access;

import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MetadataAccessControlList {

    /**
     * Stays null until the first document arrives, so metadataDocuments() returns null rather than
     * an empty list when there are none; the other methods check for null first.
     */
    private List<MetadataDocument> _md = null;

    public MetadataAccessControlList() throws Throwable {
    }

    public MetadataAccessControlList(List<XmlDoc.Element> metas) throws Throwable {
        if (metas != null) {
            for (XmlDoc.Element x : metas) {
                // The type value may be qualified, as in "ns:doc", and MetadataDocument splits it
                // at the first colon; the element's acl children become that document's ACL.
                String type = x.stringValue("type");
                MetadataDocument md = new MetadataDocument(type, x.elements("acl"));
                if (_md == null) {
                    _md = new ArrayList<MetadataDocument>();
                }
                _md.add(md);
            }
        }
    }

    public List<MetadataDocument> metadataDocuments() {
        return _md;
    }

    public void add(MetadataDocument md) {
        // Equality goes by namespace and type only, so adding a document with new ACLs drops the
        // old entry of the same type instead of keeping both.
        this.remove(md);

        if (_md == null) {
            _md = new ArrayList<MetadataDocument>();
        }
        _md.add(md);
    }

    public boolean hasMetadataDocument(MetadataDocument md) {
        if (_md == null) {
            return false;
        }
        for (MetadataDocument document : _md) {
            if (md.equals(document)) {
                return true;
            }
        }
        return false;
    }

    public void remove(MetadataDocument md) {
        if (_md == null) {
            return;
        }
        for (Iterator<MetadataDocument> it = _md.iterator(); it.hasNext();) {
            MetadataDocument document = it.next();
            if (md.equals(document)) {
                it.remove();
            }
        }
    }

    public MetadataDocument getMetadataDocument(MetadataDocument md) {
        if (_md == null) {
            return null;
        }
        for (MetadataDocument document : _md) {
            // Matches as MetadataDocument.equals does, but returns the stored instance, with its
            // ACL, for an argument that may carry none.
            if (sameIgnoreCase(document.namespace(), md.namespace()) && document.type().equalsIgnoreCase(md.type())) {
                return document;
            }
        }
        return null;
    }

    private static boolean sameIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public MetadataDocument getMetadataDocument(String namespace, String type) {
        if (_md == null) {
            return null;
        }
        for (MetadataDocument document : _md) {
            if (sameIgnoreCase(document.namespace(), namespace) && document.type().equalsIgnoreCase(type)) {
                return document;
            }
        }
        return null;
    }
}
