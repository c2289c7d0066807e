package arc.mf.model.asset.filter;

/**
 * A filter that also orders its results.
 */
public interface HasSortOrder {

    SortOrder sortOrder();

}
