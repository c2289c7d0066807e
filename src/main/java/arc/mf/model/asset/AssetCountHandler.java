package arc.mf.model.asset;

/**
 * Receives the number of assets in a set; -1 when it could not be counted.
 */
public interface AssetCountHandler {

    void beginCount();

    void count(long count, boolean isFinal);

}
