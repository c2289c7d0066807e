/*
 * Holds the settings of one export record: parent ids, model, namespace, a metadata element, a
 * collection export type, usage and note, each readable and replaceable through getter and setter
 * pairs. describeAsXml writes them as one export-record element into an XmlWriter, skipping every
 * null field so that absent values produce no child element. CollectionExportType converts between
 * its constants and their text forms, falling back to FULL for text it does not recognise.
 */
package arc.mf.model.asset.export;

import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class AssetExportRecord {

    public static final String MODEL_ENTITY = "export";
    /**
     * Element names written by describeAsXml; changing any of them changes the XML produced for
     * every record.
     */
    public static final String EXPORT_RECORD = "export-record";
    public static final String EXPORT_RECORD_ID = "parent-id";
    public static final String EXPORT_RECORD_CID = "parent-cid";
    public static final String EXPORT_RECORD_MODEL = "model";
    public static final String EXPORT_RECORD_NS = "namespace";
    public static final String EXPORT_RECORD_META = "meta";
    public static final String EXPORT_RECORD_TYPE = "collection-type";
    public static final String EXPORT_RECORD_USAGE = "usage";
    public static final String EXPORT_RECORD_NOTE = "note";
    private String _id;
    private String _cid;
    private String _model;
    private String _namespace;
    private XmlDoc.Element _meta;

    /**
     * Each constant carries the lowercase text used in XML, and toString returns that text rather
     * than the constant name, so REEXPORT prints as re-export.
     */
    public static enum CollectionExportType {
        FULL("full"), REEXPORT("re-export"), INCREMENTAL("incremental");

        private String _value;

        private CollectionExportType(String value) {
            _value = value;
        }

        @Override
        public String toString() {
            return _value;
        }

        /**
         * Matches ignoring case against the text forms, not the constant names, so "Re-Export"
         * gives REEXPORT but "REEXPORT" matches nothing; any unmatched value, including null,
         * yields FULL instead of failing.
         */
        public static CollectionExportType fromString(String value) {
            for (CollectionExportType cet : values()) {
                if (cet.toString().equalsIgnoreCase(value)) {
                    return cet;
                }
            }
            return FULL;
        }
    }

    private CollectionExportType _collectionType;
    private String _usage;
    private String _note;

    public AssetExportRecord(String id, String cid, String model,
            String namespace, XmlDoc.Element meta,
            CollectionExportType type, String usage, String note) {
        _id = id;
        _cid = cid;
        _model = model;
        _namespace = namespace;
        _meta = meta;
        _collectionType = type;
        _usage = usage;
        _note = note;
    }

    public String id() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String cid() {
        return _cid;
    }

    public void setCid(String cid) {
        _cid = cid;
    }

    public String model() {
        return _model;
    }

    public void setModel(String model) {
        _model = model;
    }

    public String namespace() {
        return _namespace;
    }

    public void setNamespace(String namespace) {
        _namespace = namespace;
    }

    public XmlDoc.Element meta() {
        return _meta;
    }

    public void setMeta(XmlDoc.Element meta) {
        _meta = meta;
    }

    public CollectionExportType collectionType() {
        return _collectionType;
    }

    public void setCollectionType(CollectionExportType type) {
        _collectionType = type;
    }

    public String usage() {
        return _usage;
    }

    public void setUsage(String usage) {
        _usage = usage;
    }

    public String note() {
        return _note;
    }

    public void setNote(String note) {
        _note = note;
    }

    /**
     * A null writer makes this a no-op. Children follow the fixed order of the checks below, and
     * the meta element is added whole rather than under a name from this class.
     */
    public void describeAsXml(XmlWriter w) throws Throwable {
        if (w == null) {
            return;
        }
        w.push(EXPORT_RECORD);
        if (id() != null) {
            w.add(EXPORT_RECORD_ID, id());
        }
        if (cid() != null) {
            w.add(EXPORT_RECORD_CID, cid());
        }
        if (model() != null) {
            w.add(EXPORT_RECORD_MODEL, model());
        }
        if (namespace() != null) {
            w.add(EXPORT_RECORD_NS, namespace());
        }
        if (meta() != null) {
            w.add(meta());
        }
        if (collectionType() != null) {
            // toString already returns lowercase text for every constant, so toLowerCase leaves
            // these values unchanged.
            w.add(EXPORT_RECORD_TYPE, collectionType().toString().toLowerCase());
        }
        if (usage() != null) {
            w.add(EXPORT_RECORD_USAGE, usage());
        }
        if (note() != null) {
            w.add(EXPORT_RECORD_NOTE, note());
        }
        // Closes the export-record element opened by the push above; the push and this pop must
        // stay paired.
        w.pop();
    }

}
