package arc.mf.dtype;

/**
 * A citeable identifier: a hierarchical id such as "1.5.23".
 */
public class CiteableId extends HierarchicalId {

    public CiteableId(long[] ids) {
        super(ids);
    }

    /**
     * Null gives null; text that is not of the form N.N.N throws.
     */
    public static CiteableId parseCiteableId(String cid) throws Throwable {
        HierarchicalId id = HierarchicalId.parse(cid);
        return id == null ? null : new CiteableId(id.toArray());
    }

}
