/*
 * Holds one licence id and writes it as a licence element with an id child, writing nothing at all
 * when either the writer or the id is null.
 */
package arc.mf.model.asset.export;

import arc.xml.XmlWriter;

public class AssetLicence {

    public static final String LICENCE = "licence";
    public static final String LICENCE_ID = "id";
    private String _id;

    public AssetLicence(String id) {
        _id = id;
    }

    public String id() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public void describeAsXml(XmlWriter w) throws Throwable {
        if (w == null) {
            return;
        }
        if (id() != null) {
            w.push(LICENCE);
            if (id() != null) {
                w.add(LICENCE_ID, id());
            }
            w.pop();
        }
    }

}
