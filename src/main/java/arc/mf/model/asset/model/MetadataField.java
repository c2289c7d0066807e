/*
 * One field in a metadata block: an xpath whose first segment names the document type and whose
 * remainder is the element path, plus a label and read-only and exclude flags.
 */
package arc.mf.model.asset.model;

import arc.xml.XmlDoc;

public class MetadataField {

    private String _label;
    private String _xpath;
    private boolean _readOnly;
    private boolean _excluded;

    public MetadataField(String xpath) {

        _xpath = xpath;
    }

    public MetadataField(String xpath, String label) {

        _xpath = xpath;
        _label = label;
    }

    public MetadataField(XmlDoc.Element fieldElement) throws Throwable {

        _label = fieldElement.value("label");
        // The element's own text wins; only when it has no text is the xpath child read.
        _xpath = fieldElement.value() == null ? fieldElement.value("xpath") : fieldElement.value();
        _readOnly = fieldElement.booleanValue("read-only", false);
        _excluded = fieldElement.booleanValue("exclude", false);
    }

    public String label() {

        return _label;
    }

    public void setLabel(String label) {

        _label = label;
    }

    public String xpath() {

        return _xpath;
    }

    public void setXpath(String xpath) {

        _xpath = xpath;
    }

    public boolean readOnly() {

        return _readOnly;
    }

    public boolean excluded() {

        return _excluded;
    }

    /**
     * Splits at the first slash: for doc/a/b, docType gives doc, elementPath gives a/b and
     * isFullDoc is false; for doc alone, elementPath is null and isFullDoc is true.
     */
    public String docType() {

        int i = _xpath.indexOf("/");
        if (i == -1) {
            return _xpath;
        }
        return _xpath.substring(0, i);
    }

    public String elementPath() {

        int i = _xpath.indexOf("/");
        if (i == -1) {
            return null;
        }
        return _xpath.substring(i + 1);
    }

    public boolean isFullDoc() {

        return _xpath.indexOf("/") == -1;
    }

}
