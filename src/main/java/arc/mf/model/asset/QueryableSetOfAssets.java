package arc.mf.model.asset;

import arc.mf.object.persistent.PersistentObject;

/**
 * A set of assets that can be expressed as a query (where clause), e.g. the assets of a
 * namespace.
 */
public interface QueryableSetOfAssets extends PersistentObject {

    /**
     * The where clause selecting the set; with deep, also the assets below it.
     */
    String setOfAssetsQuery(boolean deep);

}
