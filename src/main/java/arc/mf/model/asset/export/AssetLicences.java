/*
 * Collects licence entries plus an export-files flag, and writes the list as a licences element
 * that wraps each AssetLicence's own XML. The list starts as whatever the constructor received and
 * is created on the first addLicence if it was null. The flag defaults to true in both
 * constructors and is not written by describeAsXml.
 */
package arc.mf.model.asset.export;

import arc.xml.XmlWriter;

import java.util.ArrayList;
import java.util.List;

public class AssetLicences {

    public static final String LICENCES = "licences";
    public static final String LICENCE_EXPORT = "export-files";
    private boolean _export;
    private List<AssetLicence> _licences;

    public AssetLicences() {
        this(null);
    }

    public AssetLicences(List<AssetLicence> licences) {
        _export = true;
        _licences = licences;
    }

    public boolean exportFiles() {
        return _export;
    }

    public AssetLicences setExportFiles(boolean export) {
        _export = export;
        return this;
    }

    /**
     * True whenever the list exists, even if it is empty, so an empty list still produces an empty
     * licences element.
     */
    public boolean hasLicences() {
        if (licences() != null) {
            return true;
        }
        return false;
    }

    public List<AssetLicence> licences() {
        return _licences;
    }

    public AssetLicences addLicence(AssetLicence licence) {
        if (licence == null) {
            return this;
        }
        if (_licences == null) {
            _licences = new ArrayList<AssetLicence>();
        }
        _licences.add(licence);
        return this;
    }

    /**
     * Replaces the list outright; passing null makes hasLicences false again.
     */
    public AssetLicences setLicences(List<AssetLicence> licences) {
        _licences = licences;
        return this;
    }

    public void describeAsXml(XmlWriter w) throws Throwable {
        if (w == null) {
            return;
        }
        if (hasLicences()) {
            w.push(LICENCES);
            for (AssetLicence l : licences()) {
                l.describeAsXml(w);
            }
            w.pop();
        }
    }

}
