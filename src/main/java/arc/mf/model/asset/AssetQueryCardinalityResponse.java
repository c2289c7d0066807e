package arc.mf.model.asset;

/**
 * Receives only the size of an asset set, not its contents.
 *
 */
public interface AssetQueryCardinalityResponse {
	
	/**
	 * Receive the cardinality of the asset set.
	 * 
	 * @param cardinality The cardinality.
	 */
	public void cardinality(long cardinality);
}
