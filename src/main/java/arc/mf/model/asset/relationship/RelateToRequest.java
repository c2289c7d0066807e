package arc.mf.model.asset.relationship;

/**
 * Asks that imported assets be related (by a relationship type) to an asset.
 */
public class RelateToRequest {

}
