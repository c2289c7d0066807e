/*
 * Reads an asset slice description from XML: the asset id, the content id and optional start and
 * end bounds. Missing bounds are marked by sentinel values that hasStart and hasEnd test for.
 */
package arc.mf.model.asset;

import arc.xml.XmlDoc;

public class AssetSliceContentStore {

    private AssetRef _a;
    private int _cid;
    private long _start;
    private long _end;

    public AssetSliceContentStore(XmlDoc.Element xe) throws Throwable {

        _a = new AssetRef(xe.longValue("asset"));
        // The content id is -1 when the asset element has no cid attribute.
        _cid = xe.intValue("asset/@cid", -1);
        // Long.MAX_VALUE for start and Long.MIN_VALUE for end stand for "absent". A real bound
        // equal to either sentinel would read as missing.
        _start = xe.longValue("start", Long.MAX_VALUE);
        _end = xe.longValue("end", Long.MIN_VALUE);
    }

    public AssetRef asset() {

        return _a;
    }

    public int contentId() {

        return _cid;
    }

    public boolean hasStart() {

        return (_start != Long.MAX_VALUE);
    }

    public long start() {

        return _start;
    }

    public boolean hasEnd() {

        return (_end != Long.MIN_VALUE);
    }

    public long end() {

        return _end;
    }

}
