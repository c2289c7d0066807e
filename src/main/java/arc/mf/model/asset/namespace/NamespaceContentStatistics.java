package arc.mf.model.asset.namespace;

/**
 * Counts of a namespace's contents: namespaces (count) and assets (acount).
 */
public class NamespaceContentStatistics {

    private long _count;
    private long _acount;

    public NamespaceContentStatistics(long count, long acount) {
        _count = count;
        _acount = acount;
    }

    public long nbNamespaces() {
        return _count;
    }

    public long nbAssets() {
        return _acount;
    }

}
