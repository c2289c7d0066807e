/*
 * Reads where an asset's content sits in an archive: the asset id from the asset element, its cid
 * attribute as content id, and the archive index.
 */
package arc.mf.model.asset;

import arc.xml.XmlDoc.Element;

public class AssetArchiveContentStore {

    private AssetRef _a;
    private int _cid;
    private long _idx;

    public AssetArchiveContentStore(Element xe) throws Throwable {

        _a = new AssetRef(xe.longValue("asset"));
        _cid = xe.intValue("asset/@cid");
        _idx = xe.longValue("index");
    }

    public AssetRef asset() {

        return _a;
    }

    public int contentId() {

        return _cid;
    }

    public long archiveIndex() {

        return _idx;
    }
}
