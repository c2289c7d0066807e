package arc.mf.widgets.asset.view.column;

import arc.mf.widgets.asset.query.AssetSummaryRef;

/**
 * Called per grid row through AssetColumnView.visit; return false stops the walk.
 */
public interface AssetSummaryVisitor {

    /**
     * Return true to continue, false to end.
     * 
     * @param index
     * @param a
     * @return
     */
    boolean visit(int index, AssetSummaryRef a);

}
