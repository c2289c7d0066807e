/*
 * Reads one template entry from XML: the element text names a document type and the requirement
 * attribute says whether it is optional or mandatory.
 */
package arc.mf.model.asset.document;

import arc.xml.XmlDoc;

/**
 * A template entry: a metadata document and its requirement.
 *
 */
public class MetadataTemplate {

    public enum Requirement {

        OPTIONAL, MANDATORY;

        /**
         * Matches ignoring case, so "mandatory" gives MANDATORY; an unknown or missing value, such
         * as "required" or null, gives null.
         */
        public static Requirement requirement(String name) {

            for (Requirement r : values()) {
                if (r.name().equalsIgnoreCase(name)) {
                    return r;
                }
            }
            return null;
        }
    }

    private MetadataDocumentRef _doc;

    private Requirement _req;

    public MetadataTemplate(XmlDoc.Element xe) throws Throwable {

        _doc = new MetadataDocumentRef(xe.value());
        _req = Requirement.requirement(xe.value("@requirement"));
    }

    public MetadataDocumentRef document() {

        return _doc;
    }

    public Requirement requirement() {

        return _req;
    }
}
