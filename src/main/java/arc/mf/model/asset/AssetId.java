package arc.mf.model.asset;

/**
 * An asset id, optionally qualified by the server it lives on: "N" or "S.N".
 */
public class AssetId {

    private long _server;
    private long _id;

    public AssetId(long id) {
        this(-1, id);
    }

    public AssetId(long server, long id) {
        _server = server;
        _id = id;
    }

    /**
     * Parses "N" or "S.N". Null gives null.
     */
    public static AssetId id(String s) {
        if (s == null) {
            return null;
        }
        int idx = s.lastIndexOf('.');
        if (idx < 0) {
            return new AssetId(Long.parseLong(s));
        }
        return new AssetId(Long.parseLong(s.substring(0, idx)), Long.parseLong(s.substring(idx + 1)));
    }

    public long id() {
        return _id;
    }

    /**
     * The server part, or -1 when the id is not qualified.
     */
    public long server() {
        return _server;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AssetId && ((AssetId) o)._id == _id && ((AssetId) o)._server == _server;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(_id);
    }

    @Override
    public String toString() {
        return _server < 0 ? String.valueOf(_id) : _server + "." + _id;
    }

}
